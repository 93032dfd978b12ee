// Stand-in for Google Play Billing: which type of held purchases to list.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
	String m_productType;

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder
	{
		private final QueryPurchasesParams m_p = new QueryPurchasesParams();

		public Builder setProductType(String productType) { m_p.m_productType = productType; return this; }

		public QueryPurchasesParams build() { return m_p; }
	}
}
