// Stand-in for the Adjust SDK (attribution): tracked events are kept in s_events and logged instead of sent.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust
{
	private static final String TAG = "Adjust";
	public static final List<AdjustEvent> s_events = Collections.synchronizedList(new ArrayList<>());

	public static void onCreate(AdjustConfig config) { Log.i(TAG, "onCreate " + config.m_appToken + " " + config.m_environment); }

	public static void onPause() { Log.i(TAG, "onPause"); }

	public static void onResume() { Log.i(TAG, "onResume"); }

	public static void trackEvent(AdjustEvent event)
	{
		s_events.add(event);
		Log.i(TAG, "event " + event);
	}
}
