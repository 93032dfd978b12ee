// Stand-in for Google Play Billing: a product as the store describes it; every product costs 0.99 USD.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class ProductDetails
{
	private static final long PRICE_MICROS = 990000;
	private static final String CURRENCY = "USD";

	private final String m_productId;
	private final String m_productType;
	private final OneTimePurchaseOfferDetails m_oneTimeOffer;
	private final List<SubscriptionOfferDetails> m_subscriptionOffers;

	ProductDetails(String productId, String productType)
	{
		m_productId = productId;
		m_productType = productType;
		boolean inapp = productType.equals(BillingClient.ProductType.INAPP);
		m_oneTimeOffer = inapp ? new OneTimePurchaseOfferDetails() : null;
		// Any type other than inapp becomes a subscription with one offer of one pricing phase.
		m_subscriptionOffers = inapp ? null : Collections.singletonList(new SubscriptionOfferDetails());
	}

	public String getProductId() { return m_productId; }

	public String getProductType() { return m_productType; }

	/**
	 * The description is the product id, not store-written text.
	 */
	public String getDescription() { return m_productId; }

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return m_oneTimeOffer; }

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return m_subscriptionOffers; }

	private static String format(long micros)
	{
		NumberFormat f = NumberFormat.getCurrencyInstance(Locale.US);
		return f.format(micros / 1e6);
	}

	public static final class OneTimePurchaseOfferDetails
	{
		public String getFormattedPrice() { return format(PRICE_MICROS); }

		public long getPriceAmountMicros() { return PRICE_MICROS; }

		public String getPriceCurrencyCode() { return CURRENCY; }
	}

	public static final class PricingPhase
	{
		public String getFormattedPrice() { return format(PRICE_MICROS); }

		public long getPriceAmountMicros() { return PRICE_MICROS; }

		public String getPriceCurrencyCode() { return CURRENCY; }
	}

	public static final class PricingPhases
	{
		private final List<PricingPhase> m_list = Collections.singletonList(new PricingPhase());

		public List<PricingPhase> getPricingPhaseList() { return m_list; }
	}

	public static final class SubscriptionOfferDetails
	{
		/**
		 * A new random token for each offer object, so it changes with each details query.
		 */
		private final String m_offerToken = UUID.randomUUID().toString();
		private final PricingPhases m_pricingPhases = new PricingPhases();

		public PricingPhases getPricingPhases() { return m_pricingPhases; }

		public String getOfferToken() { return m_offerToken; }
	}
}
