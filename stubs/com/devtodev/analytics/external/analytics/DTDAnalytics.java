// Stand-in for the devtodev SDK (analytics): keeps and logs the app id it is started with.
package com.devtodev.analytics.external.analytics;

import android.content.Context;
import android.util.Log;

public final class DTDAnalytics
{
	public static final DTDAnalytics INSTANCE = new DTDAnalytics();
	private String m_appId;

	private DTDAnalytics() {}

	public void initialize(String appId, DTDAnalyticsConfiguration configuration, Context context)
	{
		m_appId = appId;
		Log.i("DTDAnalytics", "initialize " + appId + " logLevel=" + configuration.m_logLevel);
	}
}
