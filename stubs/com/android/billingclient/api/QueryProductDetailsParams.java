// Stand-in for Google Play Billing: which products to describe.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
	List<Product> m_products;

	public static Builder newBuilder() { return new Builder(); }

	public static final class Builder
	{
		private final QueryProductDetailsParams m_p = new QueryProductDetailsParams();

		public Builder setProductList(List<Product> products) { m_p.m_products = products; return this; }

		/**
		 * Unlike Play Billing, build accepts an empty or missing product list.
		 */
		public QueryProductDetailsParams build() { return m_p; }
	}

	public static final class Product
	{
		String m_productId;
		String m_productType;

		public static Builder newBuilder() { return new Builder(); }

		public static final class Builder
		{
			private final Product m_p = new Product();

			public Builder setProductId(String productId) { m_p.m_productId = productId; return this; }

			public Builder setProductType(String productType) { m_p.m_productType = productType; return this; }

			public Product build() { return m_p; }
		}
	}
}
