// Stand-in for Google Play Billing: the purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
	String m_purchaseToken;

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder
	{
		private final AcknowledgePurchaseParams m_p = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) { m_p.m_purchaseToken = purchaseToken; return this; }

		/**
		 * Unlike Play Billing, build accepts a missing token.
		 */
		public AcknowledgePurchaseParams build() { return m_p; }
	}
}
