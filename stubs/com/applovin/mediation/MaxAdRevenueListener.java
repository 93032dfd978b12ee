// Stand-in for the AppLovin MAX SDK (ad service): revenue callback.
package com.applovin.mediation;

public interface MaxAdRevenueListener
{
	void onAdRevenuePaid(MaxAd ad);
}
