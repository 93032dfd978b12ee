// Stand-in for the AppLovin MAX SDK (ad service): the ad an ad object shows; it earns nothing.
package com.applovin.mediation;

public class MaxAd
{
	private final String m_adUnitId;
	private final MaxAdFormat m_format;

	public MaxAd(String adUnitId, MaxAdFormat format)
	{
		m_adUnitId = adUnitId;
		m_format = format;
	}

	public String getAdUnitId() { return m_adUnitId; }

	public double getRevenue() { return 0; }

	public MaxAdFormat getFormat() { return m_format; }

	public String getNetworkName() { return "AppLovin"; }

	public String getPlacement() { return null; }
}
