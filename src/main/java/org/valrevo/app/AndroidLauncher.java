/*
 * Hosts the libGDX game Main inside an inflated layout and wires ad, analytics and billing helpers
 * into the shared Customization object, which hands them out through callbacks. onCreate attaches
 * the game view first and then builds the three helpers. The lifecycle methods pass pause, resume
 * and destroy to all three in the same order. The Menu.AppCallback methods open a URL or a store
 * page with a view intent and show a toast when no activity can take it.
 */
package org.valrevo.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.buildvillage.valrevo.R;
import com.bz.simplesdk.restoretogame.RestoreUtil;
import com.xmbz.up7723.sdk.verify.VerifyHelper;

import org.valrevo.utils.AdEngine;
import org.valrevo.utils.Analytics;
import org.valrevo.utils.BillingEngine;
import org.valrevo.utils.DevToDev;
import org.valrevo.utils.ui.Menu;

public class AndroidLauncher extends AndroidApplication implements Menu.AppCallback {
	
	private BillingEngine m_billingEngine; // Billing engine
	private AdEngine m_adEngine; // Ad engine (means Ads)
	private Analytics m_analytics; // Analytics helper
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		
		// These two SDK calls get the activity before super.onCreate, so they run before the
		// libGDX backend is set up.
		RestoreUtil.staticRestore(this);
		VerifyHelper.show(this);

		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Registers this activity as the app callback held by Customization, which is how openUrl
		// and openStore are reached; the version code 54 is stored there too.
		Customization.get().setAppCallback(this);
		Customization.get().setVersionCode(54);

		// Hide top bar
		Main game = new Main();
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// initializeForView builds the game's surface view without making it the content view, so
		// it can be placed into the lsurface container of the inflated layout.
		View gameView = initializeForView(game, config);
		setContentView(R.layout.layoutgameactivity);
		LinearLayout layoutSurface = findViewById(R.id.lsurface);
		layoutSurface.addView(gameView);

		// The ad helper gets top and bottom banner containers from this layout, a container id
		// from the ad SDK's own resources, the app id string, and banner-on-top with
		// banner-plus-interstitial mode.
		m_adEngine = new AdEngine(this, (FrameLayout) findViewById(R.id.ad_view_container_top),
				(FrameLayout) findViewById(R.id.ad_view_container_bottom),
				(FrameLayout) findViewById(com.applovin.sdk.R.id.ad_view_container),
				getResources().getString(R.string.appodeal_app_id), false, AdEngine.AdBannerPos.AdBannerTop,
				AdEngine.AdType.AdBannerInterstitial);
		Customization.get().setAdsCallback(m_adEngine);
		
		m_analytics = new Analytics(this);
		// Analytics is created after the ad helper, so the ad helper only gets it through this
		// setter, after its constructor has returned.
		m_adEngine.setAnalytics(m_analytics);
		Customization.get().setAnalyticsCallback(m_analytics);
		
		// Billing is built last because its DevToDev object needs the analytics variant string.
		m_billingEngine = new BillingEngine(this, false, Customization.BillingItems, new DevToDev(this, m_analytics.getVariantStr()));
		Customization.get().setBillingCallback(m_billingEngine);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// On Immersive mode, hide the Task Bar
		super.onWindowFocusChanged(hasFocus);
		// Applied on every focus gain rather than once in onCreate, so fullscreen comes back after
		// dialogs or app switches return focus to the window.
		if (hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		m_adEngine.pause();
		m_billingEngine.pause();
		m_analytics.pause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		m_adEngine.resume();
		m_billingEngine.resume();
		m_analytics.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_adEngine.destroy();
		m_billingEngine.destroy();
		m_analytics.destroy();
	}

	@Override
	public void openUrl (String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// startActivity throws when nothing handles the intent. The toast is posted with
		// runOnUiThread because these callbacks may be called off the UI thread.
		if (!isActivityStarted(browserIntent)) {
			runOnUiThread(() -> Toast.makeText(getContext(), "Error open url", Toast.LENGTH_LONG).show());
		}
	}

	@Override
	public void openStore() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.buildvillage.valrevo"));
		if (!isActivityStarted(marketIntent)) {
			runOnUiThread(() -> Toast.makeText(getContext(), "Error open url", Toast.LENGTH_LONG).show());
		}
	}

	@Override
	public void openStore( String pkg_id) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		// pkg_id is appended to the query as given, with no escaping.
		marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg_id));
		if (!isActivityStarted(marketIntent)) {
			runOnUiThread(() -> Toast.makeText(getContext(), "Error open url", Toast.LENGTH_LONG).show());
		}
	}

	/**
	 * Any exception from startActivity counts as failure, not only a missing handler.
	 */
	private boolean isActivityStarted(Intent intent){
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
