// Stand-in for the AppLovin MAX SDK configuration: country from the default locale, consent never asked.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration
{
	public enum ConsentDialogState { UNKNOWN, APPLIES, DOES_NOT_APPLY }

	private final String m_countryCode = Locale.getDefault().getCountry();

	public ConsentDialogState getConsentDialogState() { return ConsentDialogState.UNKNOWN; }

	public String getCountryCode() { return m_countryCode; }
}
