// Stand-in for the devtodev SDK (analytics): keeps and logs the user card values.
package com.devtodev.analytics.external.people;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class DTDUserCard
{
	public static final DTDUserCard INSTANCE = new DTDUserCard();
	private final Map<String, String> m_values = new HashMap<>();

	private DTDUserCard() {}

	public void set(String key, String value)
	{
		m_values.put(key, value);
		Log.i("DTDUserCard", key + "=" + value);
	}
}
