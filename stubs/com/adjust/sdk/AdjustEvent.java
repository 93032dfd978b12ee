// Stand-in for the Adjust SDK (attribution): an event with its callback parameters and revenue.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent
{
	public final String m_token;
	public final Map<String, String> m_callbackParameters = new LinkedHashMap<>();
	public double m_revenue;
	public String m_currency;

	public AdjustEvent(String token) { m_token = token; }

	/**
	 * Any key and value are stored here, even null or empty ones, which Adjust rejects.
	 */
	public void addCallbackParameter(String key, String value) { m_callbackParameters.put(key, value); }

	public void setRevenue(double revenue, String currency)
	{
		m_revenue = revenue;
		m_currency = currency;
	}

	@Override
	public String toString() { return m_token + " " + m_callbackParameters + (m_currency != null ? " " + m_revenue + " " + m_currency : ""); }
}
