// Stand-in for the AppLovin MAX SDK (ad service): an interstitial that always loads and is shown then closed.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd
{
	private final MaxAd m_ad;
	private final Activity m_activity;
	private MaxAdListener m_listener;
	private MaxAdRevenueListener m_revenueListener;
	private boolean m_ready;

	public MaxInterstitialAd(String adUnitId, Activity activity)
	{
		m_ad = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
		m_activity = activity;
	}

	public void setListener(MaxAdListener listener) { m_listener = listener; }

	public void setRevenueListener(MaxAdRevenueListener listener) { m_revenueListener = listener; }

	public boolean isReady() { return m_ready; }

	public void loadAd()
	{
		m_ready = true;
		m_listener.onAdLoaded(m_ad);
	}

	/** Shows and closes the ad on the UI thread; a shown ad must be loaded again. */
	public void showAd()
	{
		if (!m_ready)
			return;
		m_ready = false;
		m_activity.runOnUiThread(() -> {
			m_listener.onAdDisplayed(m_ad);
			m_revenueListener.onAdRevenuePaid(m_ad);
			m_listener.onAdHidden(m_ad);
		});
	}
}
