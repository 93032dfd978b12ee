// Test-only switch of the billing stand-in: makes the billing flow pay (or cancel again).
package com.android.billingclient.api;

public class BillingTestSwitch
{
	public static void setPaid(boolean paid) { BillingClient.s_paid = paid; }
}
