// Stand-in for the devtodev SDK (analytics): log levels.
package com.devtodev.analytics.external;

public enum DTDLogLevel
{
	Error
}
