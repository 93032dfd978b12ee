// Stand-in for Firebase Analytics: logged events are kept in s_events and written to the log instead of sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps each logged event in s_events and writes it to the Android log, whereas Firebase Analytics
 * uploads events; getInstance ignores its context argument.
 */
public final class FirebaseAnalytics
{
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics s_instance;
	public static final List<Pair<String, Bundle>> s_events = Collections.synchronizedList(new ArrayList<>());

	public static final class Event
	{
		public static final String AD_IMPRESSION = "ad_impression";
		public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
		public static final String LEVEL_START = "level_start";
		public static final String PURCHASE = "purchase";
		public static final String SELECT_CONTENT = "select_content";
		public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
	}

	public static final class Param
	{
		public static final String CONTENT_TYPE = "content_type";
		public static final String CURRENCY = "currency";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String VALUE = "value";
		public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
	}

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (s_instance == null)
			s_instance = new FirebaseAnalytics();
		return s_instance;
	}

	public void logEvent(String name, Bundle params)
	{
		s_events.add(new Pair<>(name, params));
		StringBuilder sb = new StringBuilder(name);
		if (params != null)
			for (String key: params.keySet())
				sb.append(' ').append(key).append('=').append(params.get(key));
		Log.i(TAG, sb.toString());
	}
}
