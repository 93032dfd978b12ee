// Stand-in for Google Play Billing: what a billing flow buys.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
	List<ProductDetailsParams> m_productDetailsParamsList;

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder
	{
		private final BillingFlowParams m_p = new BillingFlowParams();

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { m_p.m_productDetailsParamsList = list; return this; }

		/**
		 * build checks nothing here, while Play Billing rejects an empty product list.
		 */
		public BillingFlowParams build() { return m_p; }
	}

	public static final class ProductDetailsParams
	{
		ProductDetails m_productDetails;
		String m_offerToken;

		public static Builder newBuilder() { return new Builder(); }

		public static final class Builder
		{
			private final ProductDetailsParams m_p = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails productDetails) { m_p.m_productDetails = productDetails; return this; }

			public Builder setOfferToken(String offerToken) { m_p.m_offerToken = offerToken; return this; }

			public ProductDetailsParams build() { return m_p; }
		}
	}
}
