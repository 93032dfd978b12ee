// Stand-in for the AppLovin MAX SDK settings: keeps the test-device ids.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings
{
	private List<String> m_testDeviceIds = new ArrayList<>();

	public List<String> getTestDeviceAdvertisingIds() { return m_testDeviceIds; }

	public void setTestDeviceAdvertisingIds(List<String> ids) { m_testDeviceIds = ids; }
}
