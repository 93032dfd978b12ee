// Stand-in for the AppLovin MAX SDK (ad service): one instance per process; init reports at once with the device's country.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk
{
	private static AppLovinSdk s_instance;
	private final AppLovinSdkSettings m_settings = new AppLovinSdkSettings();
	private String m_mediationProvider;

	public interface SdkInitializationListener
	{
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	public static synchronized AppLovinSdk getInstance(Context context)
	{
		if (s_instance == null)
			s_instance = new AppLovinSdk();
		return s_instance;
	}

	public AppLovinSdkSettings getSettings() { return m_settings; }

	public void setMediationProvider(String provider) { m_mediationProvider = provider; }

	public void initializeSdk(SdkInitializationListener listener)
	{
		listener.onSdkInitialized(new AppLovinSdkConfiguration());
	}
}
