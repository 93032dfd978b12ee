// Stand-in for the AppLovin MAX SDK (ad service): ad formats with their labels.
package com.applovin.mediation;

public class MaxAdFormat
{
	public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
	public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER");
	public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");

	private final String m_label;

	private MaxAdFormat(String label) { m_label = label; }

	public String getLabel() { return m_label; }
}
