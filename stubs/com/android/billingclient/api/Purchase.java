// Stand-in for Google Play Billing: a purchase made in the billing flow (unsigned: there is no store key here).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class Purchase
{
	final String m_productType;
	boolean m_acknowledged;
	private final List<String> m_products;
	private final String m_purchaseToken = UUID.randomUUID().toString();
	private final String m_orderId;

	public interface PurchaseState
	{
		int PURCHASED = 1;
		int PENDING = 2;
	}

	Purchase(String productId, String productType)
	{
		m_products = Collections.singletonList(productId);
		m_productType = productType;
		Random r = new Random();
		m_orderId = String.format("GPA.%04d-%04d-%04d-%05d", r.nextInt(10000), r.nextInt(10000), r.nextInt(10000), r.nextInt(100000));
	}

	public List<String> getProducts() { return m_products; }

	public String getPurchaseToken() { return m_purchaseToken; }

	public String getOrderId() { return m_orderId; }

	/**
	 * Always purchased: this stub never gives a pending purchase.
	 */
	public int getPurchaseState() { return PurchaseState.PURCHASED; }

	public boolean isAcknowledged() { return m_acknowledged; }

	public String getOriginalJson()
	{
		return "{\"orderId\":\"" + m_orderId + "\",\"productId\":\"" + m_products.get(0) + "\",\"purchaseState\":0,\"purchaseToken\":\""
				+ m_purchaseToken + "\",\"acknowledged\":" + m_acknowledged + "}";
	}

	/**
	 * An empty signature, where Play Billing signs each purchase.
	 */
	public String getSignature() { return ""; }

	@Override
	public String toString() { return "Purchase. Json: " + getOriginalJson(); }
}
