// Stand-in for Google Play Billing: the purchase to consume.
package com.android.billingclient.api;

public final class ConsumeParams
{
	String m_purchaseToken;

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder
	{
		private final ConsumeParams m_p = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) { m_p.m_purchaseToken = purchaseToken; return this; }

		public ConsumeParams build() { return m_p; }
	}
}
