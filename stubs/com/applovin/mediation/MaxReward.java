// Stand-in for the AppLovin MAX SDK (ad service): the reward of a rewarded ad (only passed along).
package com.applovin.mediation;

public class MaxReward
{
}
