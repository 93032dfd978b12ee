// Stand-in for Google Play Billing (no store here): products are offered, buying is cancelled unless a test set s_paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillingClient
{
	/** Whether the user pays in the billing flow; only test code of this package sets it. */
	static boolean s_paid;

	/** Held purchases (bought and not consumed) per device: like the store, they outlive a client. */
	private static final Map<Context, List<Purchase>> s_held = new WeakHashMap<>();

	private final PurchasesUpdatedListener m_listener;
	private final List<Purchase> m_purchases;
	private boolean m_ready;

	public interface BillingResponseCode
	{
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public interface ProductType
	{
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public static final class Builder
	{
		private final Context m_context;
		private PurchasesUpdatedListener m_listener;

		private Builder(Context context) { m_context = context; }

		public Builder setListener(PurchasesUpdatedListener listener) { m_listener = listener; return this; }

		public Builder enablePendingPurchases() { return this; }

		public BillingClient build() { return new BillingClient(m_context, m_listener); }
	}

	private BillingClient(Context context, PurchasesUpdatedListener listener)
	{
		m_listener = listener;
		m_purchases = s_held.computeIfAbsent(context.getApplicationContext(), c -> new ArrayList<>());
	}

	public static Builder newBuilder(Context context) { return new Builder(context); }

	public boolean isReady() { return m_ready; }

	public void startConnection(BillingClientStateListener listener)
	{
		m_ready = true;
		// Setup always succeeds and reports at once on the calling thread, where Play Billing
		// answers asynchronously.
		listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
	}

	public void endConnection() { m_ready = false; }

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
	{
		List<ProductDetails> list = new ArrayList<>();
		// Every requested product gets details, even an id no store knows, which Play Billing
		// leaves out.
		for (QueryProductDetailsParams.Product p: params.m_products)
			list.add(new ProductDetails(p.m_productId, p.m_productType));
		listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
	{
		List<Purchase> list = new ArrayList<>();
		for (Purchase p: m_purchases)
			if (p.m_productType.equals(params.m_productType))
				list.add(p);
		listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list);
	}

	/** The flow runs on the UI thread; its outcome goes to the purchases listener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		ProductDetails pd = params.m_productDetailsParamsList.get(0).m_productDetails;
		activity.runOnUiThread(() -> {
			if (!s_paid) {
				m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
				return;
			}
			Purchase p = new Purchase(pd.getProductId(), pd.getProductType());
			m_purchases.add(p);
			m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(Collections.singletonList(p)));
		});
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
	{
		for (Purchase p: m_purchases)
			if (p.getPurchaseToken().equals(params.m_purchaseToken))
				p.m_acknowledged = true;
		listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
		m_purchases.removeIf(p -> p.getPurchaseToken().equals(params.m_purchaseToken));
		// This and acknowledgePurchase report OK for any token and ignore m_ready, where Play
		// Billing can report errors.
		listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.m_purchaseToken);
	}
}
