// Stand-in for the AppLovin MAX SDK (ad service): a banner view (an empty View) that always loads.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends View
{
	private final MaxAd m_ad;
	private final Map<String, String> m_extraParameters = new HashMap<>();
	private MaxAdViewAdListener m_listener;
	private MaxAdRevenueListener m_revenueListener;
	private boolean m_autoRefresh = true;

	public MaxAdView(String adUnitId, Activity activity)
	{
		super(activity);
		m_ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
	}

	public void setListener(MaxAdViewAdListener listener) { m_listener = listener; }

	public void setRevenueListener(MaxAdRevenueListener listener) { m_revenueListener = listener; }

	public void setExtraParameter(String key, String value) { m_extraParameters.put(key, value); }

	/**
	 * Reports a load at once on the calling thread, while MAX loads over the network and can fail.
	 */
	public void loadAd() { m_listener.onAdLoaded(m_ad); }

	public void startAutoRefresh() { m_autoRefresh = true; }

	public void stopAutoRefresh() { m_autoRefresh = false; }
}
