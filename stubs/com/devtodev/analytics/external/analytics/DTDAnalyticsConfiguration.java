// Stand-in for the devtodev SDK (analytics): the start configuration.
package com.devtodev.analytics.external.analytics;

import com.devtodev.analytics.external.DTDLogLevel;

public class DTDAnalyticsConfiguration
{
	DTDLogLevel m_logLevel;

	public void setLogLevel(DTDLogLevel logLevel) { m_logLevel = logLevel; }
}
