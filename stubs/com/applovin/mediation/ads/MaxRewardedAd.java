// Stand-in for the AppLovin MAX SDK (ad service): a rewarded ad that always loads and is always watched to the end.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd
{
	private static final Map<String, MaxRewardedAd> s_instances = new HashMap<>();
	private final MaxAd m_ad;
	private Activity m_activity;
	private MaxRewardedAdListener m_listener;
	private MaxAdRevenueListener m_revenueListener;
	private boolean m_ready;

	private MaxRewardedAd(String adUnitId) { m_ad = new MaxAd(adUnitId, MaxAdFormat.REWARDED); }

	/** One instance per ad unit id; it posts its show callbacks to the latest activity. */
	public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity)
	{
		MaxRewardedAd ad = s_instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
		ad.m_activity = activity;
		return ad;
	}

	public void setListener(MaxRewardedAdListener listener) { m_listener = listener; }

	public void setRevenueListener(MaxAdRevenueListener listener) { m_revenueListener = listener; }

	public boolean isReady() { return m_ready; }

	public void loadAd()
	{
		m_ready = true;
		m_listener.onAdLoaded(m_ad);
	}

	/** Plays the whole ad on the UI thread; a shown ad must be loaded again. */
	public void showAd()
	{
		if (!m_ready)
			return;
		m_ready = false;
		m_activity.runOnUiThread(() -> {
			m_listener.onAdDisplayed(m_ad);
			m_listener.onRewardedVideoStarted(m_ad);
			m_listener.onRewardedVideoCompleted(m_ad);
			m_listener.onUserRewarded(m_ad, new MaxReward());
			m_revenueListener.onAdRevenuePaid(m_ad);
			m_listener.onAdHidden(m_ad);
		});
	}
}
