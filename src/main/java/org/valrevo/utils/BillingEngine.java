/*
 * Connects to Google Play Billing, loads price details for the configured in-app and subscription
 * products, then queries, acknowledges and consumes purchases, and reports items and prices to the
 * menu. Results go into a lock-guarded queue that the menu drains through getResult, and prices
 * are read through getItems. While resumed, a background thread posts process() to the UI thread
 * about once a second. process() retries the connection and any unfinished detail query every 20
 * ticks, and about ten ticks after purchases are handled it saves the owned product ids to
 * RemoteSettings. Those saved ids are replayed as purchase results when the engine is built,
 * before Play answers. pause() requires an earlier resume(), since it dereferences the worker
 * thread.
 */
package org.valrevo.utils;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

/** Implement in-app-billing */
public class BillingEngine implements Menu.BillingCallback
{
	// RemoteSettings name and tag
	private static final String KEY_CACHED = "KeyCached";
	private static final String TAG = "BillingEngine";

	/**
	 * Used for the connection state and separately for each of the two detail queries. Loading
	 * marks a request in flight, and process() treats every value except Ready as something to
	 * retry.
	 */
	private enum BillingStatus
	{
		BillingLoading,
		BillingReady,
		BillingFailed,
		BillingStop
	}

	/** Result of launching the billing flow */
	public enum LaunchgBillingStatus
	{
		BillingStatusOk,		// Initiated payment
		BillingStatusError,		// Error initiating payment
		BillingStatusOwned		// Payment is committed
	}

	/** Interface for verificating payment */
	public interface VerifyPayment
	{
		/**
		 * The implementation receives the acknowledge listener and the queue. That listener
		 * removes the first element of pq on each response and ignores a response when pq is
		 * empty, so whatever sits at the head is the purchase it reports on.
		 */
		void checkPayment(final Purchase p, final BillingClient bc, final AcknowledgePurchaseResponseListener ap, final List<Purchase> pq);
	}

	/** Main class BillingEngine */
	public BillingEngine(final Activity activity, final boolean sendAnalytics, final Utils.Tuple<String, Boolean, Boolean>[] items, final VerifyPayment verifyPayment)
	{
		Logger.log(TAG, "BillingEngine start");

		m_verifyPayment = verifyPayment;
		// Each tuple holds a product id (a), whether it is consumed after purchase (b), and
		// whether it is an in-app product rather than a subscription (c).
		m_items = items;
		m_activity = activity;
		// Zero makes the first process() call decrement to -1 and try to connect at once, instead
		// of waiting 20 ticks.
		m_billingLoadCounter = 0;
		m_counterCachedPurchases = new AtomicInteger(0);

		m_billingStatus = new AtomicReference<>();
		m_queryInappDetailsStatus = new AtomicReference<>();
		m_querySubDetailsStatus = new AtomicReference<>();
		m_cachedPurchases = new HashSet<>();

		m_productDetailsMap = new HashMap<>();
		m_productConsumeMap = new HashMap<>();
		for(final Utils.Tuple<String, Boolean, Boolean> item: items)
			m_productConsumeMap.put(item.a, item.b);
		m_productMap = new HashMap<>();
		m_productTokenMap = new HashMap<>();
		m_purchasesQueue = new ArrayList<>();

		m_billingResult = new ArrayDeque<>();
		m_locker = new ReentrantLock();

		// All three statuses start at BillingStop, which process() treats as not ready.
		setBillingStatus(BillingStatus.BillingStop);
		setQueryStatus(BillingStatus.BillingStop, true);

		setQueryStatus(BillingStatus.BillingStop, false);

		// The saved string has the form "gold;vip;"; split drops the trailing empty part, giving
		// two ids. Passing them through addResult also records them in m_cachedPurchases, so a
		// later Play report of the same non-consumable id is not queued twice.
		final String savedCachedPurchases = RemoteSettings.getString(KEY_CACHED, "");
		Logger.log(TAG, "load cachedPurchase " + savedCachedPurchases);
		if (!savedCachedPurchases.isEmpty()) {
			final String[] cached = savedCachedPurchases.split(";");

			for(final String s: cached)
				addResult(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, s));
		}

		// Field initializers run before this constructor body, so purchasesUpdatedListener is
		// already assigned when it is handed to the builder.
		m_billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener) .enablePendingPurchases().build();
	}

	// Fields of BillingEngine class
	private final BillingClient m_billingClient;

	private final Activity m_activity;

	private final Utils.Tuple<String, Boolean, Boolean>[] m_items;

	/**
	 * Counts process() ticks until the next connection and query retry; it is only touched on the
	 * UI thread.
	 */
	private int m_billingLoadCounter;

	private final VerifyPayment m_verifyPayment;

	/**
	 * Guards m_billingResult, m_cachedPurchases and m_productMap, which the menu may read through
	 * getResult and getItems.
	 */
	private final ReentrantLock m_locker;

	private final AtomicReference<BillingStatus> m_billingStatus;
	private final AtomicReference<BillingStatus> m_queryInappDetailsStatus;
	private final AtomicReference<BillingStatus> m_querySubDetailsStatus;
	/**
	 * Ids of non-consumable products already queued as PurchaseItem, used by addResult to report
	 * each of them only once.
	 */
	private final Set<String> m_cachedPurchases;

	private final Map<String, ProductDetails> m_productDetailsMap;
	private final Map<String, Boolean> m_productConsumeMap;
	/**
	 * Product id to formatted price, filled from detail responses and copied out by getItems.
	 */
	private final Map<String, String> m_productMap;
	/**
	 * Product id to purchase token. Its keys are what cachedPurchase saves, and clearPurchase
	 * consumes its tokens.
	 */
	private final Map<String, String> m_productTokenMap;
	/**
	 * Purchases awaiting an acknowledge response, matched to responses by order: each response
	 * takes the head.
	 */
	private final List<Purchase> m_purchasesQueue;
	/**
	 * Countdown in process() ticks. Setting it to 10 makes the tenth following tick, the one that
	 * sees 1, call cachedPurchase, after which it rests at 0.
	 */
	private final AtomicInteger m_counterCachedPurchases;
	private final ArrayDeque<Menu.BillingResult> m_billingResult;

	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
			Logger.log(TAG, "onPurchasesUpdated");
			// A remote value of 0 turns off handling of purchase updates; the default of 1 keeps
			// it on.
			if (RemoteSettings.getIntegerRemote("Purchases", 1) == 0)
				return;
			handlePurchase(billingResult, purchases);
			// handlePurchase only posts its work to the UI thread, so the countdown is restarted
			// here as well as after that work runs.
			m_counterCachedPurchases.set(10);
		}
	};

	/** Background thread loop */
	private class BackgroundWorkThread extends Thread
	{
		private final AtomicBoolean running = new AtomicBoolean(true);

		BackgroundWorkThread()
		{
			// Starting in the constructor means creating the object is enough to begin posting
			// ticks.
			start();
		}

		public void release()
		{
			running.set(false);
			// made it uninterruptible to ensure that resources are free after it
			boolean retry = true;
			// Retries join after an interrupt, so release returns only once run() has seen the
			// cleared flag and exited, which can take up to one 50 ms sleep.
			while (retry)
			{
				try
				{
					join();
					retry = false;
				}
				catch (final InterruptedException ignored)
				{
				}
			}
		}

		@Override
		public void run()
		{
			long lastTime = System.nanoTime();
			long currentTime;

			while (running.get())
			{
				currentTime = System.nanoTime();
				// Nanoseconds divided by 1,000,000 give milliseconds, so process() is posted once
				// at least 1000 ms have passed. Polling every 50 ms keeps that within about 50 ms
				// of a second.
				if ((currentTime - lastTime) / 1000000 >= 1000)
				{
					lastTime = currentTime;
					m_activity.runOnUiThread(BillingEngine.this::process);
				}
				try
				{
					sleep(50);
				}
				catch (final InterruptedException e)
				{
					// An interrupt does not end the loop; only the running flag does.
					e.printStackTrace();
				}
			}
		}
	}

	/** Background worker timer */
	private BackgroundWorkThread m_backgroundWorkThread;

	/** Pause worker */
	public void pause()
	{
		// Throws if resume() was never called, because the thread reference is still null.
		m_backgroundWorkThread.release();
		m_backgroundWorkThread = null;
	}

	/** Resume worker */
	public void resume()
	{
		m_backgroundWorkThread = new BackgroundWorkThread();
	}

	/** Close the billing connection */
	public void destroy()
	{
		// endConnection is called only when the client reports it is ready.
		if (m_billingClient.isReady())
			m_billingClient.endConnection();
	}

	/** Process class events */
	private void process()
	{
		// On every 20th tick, roughly every 20 seconds, the connection and the detail queries are
		// retried.
		if (--m_billingLoadCounter <= 0)
		{
			m_billingLoadCounter = 20;
			// A new connection is started only when neither the recorded status nor the client
			// itself is ready, so a setup already under way (Loading) is started again on the next
			// 20th tick.
			if (m_billingStatus.get() != BillingStatus.BillingReady && !m_billingClient.isReady())
			{
				setBillingStatus(BillingStatus.BillingLoading);
				m_billingClient.startConnection(new BillingClientStateListener(){
					@Override
					public void onBillingSetupFinished(final BillingResult billingResult)
					{
						// The result is posted to the UI thread so status changes and queries
						// happen on the same thread as process().
						m_activity.runOnUiThread(() -> {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
							{
								setBillingStatus(BillingStatus.BillingReady);
								// Both product kinds are queried as soon as setup succeeds; the
								// retries below only cover queries that are not yet Ready.
								querySkuDetails(BillingClient.ProductType.INAPP);
								querySkuDetails(BillingClient.ProductType.SUBS);
							}
							else
							{
								setBillingStatus(BillingStatus.BillingFailed);
								Logger.log(TAG, "dbg=" + billingResult.getDebugMessage());
							}
						});
					}
					@Override
					public void onBillingServiceDisconnected()
					{
						m_activity.runOnUiThread(() -> {
							setBillingStatus(BillingStatus.BillingFailed);
						});
					}
				});
			}

			// This also fires for a query still Loading, so a slow query is sent again after 20
			// ticks.
			if (m_billingStatus.get() == BillingStatus.BillingReady && m_queryInappDetailsStatus.get() != BillingStatus.BillingReady)
				querySkuDetails(BillingClient.ProductType.INAPP);

			if (m_billingStatus.get() == BillingStatus.BillingReady && m_querySubDetailsStatus.get() != BillingStatus.BillingReady)
				querySkuDetails(BillingClient.ProductType.SUBS);
		}

		if (m_counterCachedPurchases.get() == 1)
			cachedPurchase();

		if (m_counterCachedPurchases.get() > 0)
			m_counterCachedPurchases.decrementAndGet();
	}

	/** Cache purchases */
	private void cachedPurchase()
	{
		// Builds ids joined with a trailing ";", for example "gold;vip;", the form the constructor
		// splits.
		final StringBuilder sb = new StringBuilder();
		final Set<String> products = m_productTokenMap.keySet();
		for(final String s: products)
			sb.append(s).append(";");

		Logger.log(TAG, "save cachedPurchase " + sb);
		// Writes only when the string has changed, so repeated saves of the same set cost nothing.
		if (!RemoteSettings.getString(KEY_CACHED, "").equals(sb.toString()))
			RemoteSettings.putString(KEY_CACHED, sb.toString());
	}

	/** Request for parameters from Google Play
	 * @param SkuProduct - requested product type */
	private void querySkuDetails(final String SkuProduct)
	{
		// Only items whose c flag matches the requested type are included, so in-app and
		// subscription ids are queried separately.
		final boolean inapp = SkuProduct.equals(BillingClient.ProductType.INAPP);

		// Create list of products for query
		final List<QueryProductDetailsParams.Product> prd = new ArrayList<>();
		for(final Utils.Tuple<String, Boolean, Boolean> item: m_items)
			if (item.c == inapp)
				prd.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item.a).setProductType(SkuProduct).build());

		final QueryProductDetailsParams pdp = QueryProductDetailsParams.newBuilder().setProductList(prd).build();

		// Marked Loading before the async call, so process() does not see the old status while the
		// request is in flight.
		setQueryStatus(BillingStatus.BillingLoading, inapp);

		// The two listeners differ only in the inapp flag passed on, which tells the shared
		// response handler which status to set.
		if (inapp)
			m_billingClient.queryProductDetailsAsync(pdp, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> list) {
					productDetailsResponse(billingResult, list, true);
				}
			});
		else
			m_billingClient.queryProductDetailsAsync(pdp, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> list) {
					productDetailsResponse(billingResult, list, false);
				}
			});
	}

	/** Response from Google Play - list of requested products
	 * @param billingResult status of query
	 * @param productDetailsList list of requested products
	 * @param inapp true - inapp product */
	public void productDetailsResponse(final BillingResult billingResult, final List<ProductDetails> productDetailsList, final boolean inapp)
	{
		// Posted to the UI thread because the response may arrive on another thread, and status,
		// maps and follow-up queries are handled there.
		m_activity.runOnUiThread(() -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
			{
				setQueryStatus(BillingStatus.BillingReady, inapp);
				Logger.log(TAG, "Inapp=" + inapp + " product count=" + productDetailsList.size());

				// m_productMap is read by getItems, so writes are done under the lock;
				// m_productDetailsMap is written inside the same section.
				m_locker.lock();
				for (final ProductDetails pd: productDetailsList)
				{
					m_productDetailsMap.put(pd.getProductId(), pd);

					if (inapp)
					{
						final ProductDetails.OneTimePurchaseOfferDetails pdj = pd.getOneTimePurchaseOfferDetails();
						if (pdj != null)
							m_productMap.put(pd.getProductId(), pdj.getFormattedPrice());
					}
					else
					{
						// For a subscription the shown price is the first pricing phase of the
						// first offer, whatever that phase is.
						String price = null;
						final List<ProductDetails.SubscriptionOfferDetails> subOfferDetails = pd.getSubscriptionOfferDetails();
						if (subOfferDetails != null && !subOfferDetails.isEmpty())
						{
							final List<ProductDetails.PricingPhase> pricingPhases = subOfferDetails.get(0).getPricingPhases().getPricingPhaseList();
							if (!pricingPhases.isEmpty())
								price = pricingPhases.get(0).getFormattedPrice();
						}
						if (price != null)
							m_productMap.put(pd.getProductId(), price);
					}
				}
				Logger.log(TAG, "Inapp=" + inapp + " products " + m_productMap);
				m_locker.unlock();

				// ItemsAvailable is queued once both queries are Ready, normally when the second
				// of the two responses arrives.
				if (m_queryInappDetailsStatus.get() == BillingStatus.BillingReady && m_querySubDetailsStatus.get() == BillingStatus.BillingReady)
					addResult(new Menu.BillingResult(Menu.BillingResult.Type.ItemsAvailable));

				// Purchases are queried only after details have loaded, so acknowledged purchases
				// can look up their price in m_productDetailsMap.
				queryPurchases(inapp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS);
			}
			else
				setQueryStatus(BillingStatus.BillingFailed, inapp);
		});
	}

	/** Request for information about purchased items
	 * @param ElementType INAPP for inapp elements */
	private void queryPurchases(final String ElementType)
	{
		m_billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ElementType).build(), new PurchasesResponseListener(){
			@Override
			public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases)
			{
				handlePurchase(billingResult, purchases);
			}
		});
	}

	/** Information about purchased items from Google
	 * @param billingResult status of request
	 * @param purchases list of purchases */
	private void handlePurchase(final BillingResult billingResult, final List<Purchase> purchases)
	{
		m_activity.runOnUiThread(() -> {
			// A null list is handled like an error response and only logged.
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
			{
				Logger.log(TAG, "handlePurchase count=" + purchases.size());
				for (final Purchase purchase: purchases)
					handlePurchase(purchase);

				// Restarts the save countdown, so ids recorded from these purchases are persisted
				// about ten ticks later.
				m_counterCachedPurchases.set(10);
			}
			else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
				Logger.log(TAG, "Error USER_CANCELED s=" + billingResult.getDebugMessage());
			else
				Logger.log(TAG, "Error " + billingResult.getResponseCode() + " s=" + billingResult.getDebugMessage());
		});
	}

	/** Analyzing information about a purchase
	 * @param purchase purchase information structure */
	private void handlePurchase(final Purchase purchase)
	{
		Logger.log(TAG, "handlePurchase " + purchase.toString());
		// One listener is built per purchase, but it acts on the head of m_purchasesQueue, not on
		// the purchase it was created for.
		final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(final BillingResult billingResult)
			{
				m_activity.runOnUiThread(() -> {
					// A response with nothing queued is dropped.
					if (m_purchasesQueue.isEmpty())	return;
					final Purchase purchaseAcknowledge = m_purchasesQueue.get(0);
					m_purchasesQueue.remove(0);

					Logger.log(TAG, "onAcknowledgePurchaseResponse " + billingResult.getResponseCode() + " " + purchaseAcknowledge.getProducts());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
						for(final String product: purchaseAcknowledge.getProducts())
						{
							final ProductDetails pd = m_productDetailsMap.get(product);
							if (pd != null)
							{
								double value = 0;
								String currencyCode = null;
								String price = null;
								final boolean inapp = pd.getProductType().equals(BillingClient.ProductType.INAPP);

								if (inapp)
								{
									final ProductDetails.OneTimePurchaseOfferDetails pdj = pd.getOneTimePurchaseOfferDetails();
									if (pdj != null)
									{
										// Prices come in micros, so 1990000 becomes 1.99.
										value = (double)pdj.getPriceAmountMicros() / 1000000;
										currencyCode = pdj.getPriceCurrencyCode();
										price = pdj.getFormattedPrice();
									}
								}
								else
								{
									final List<ProductDetails.SubscriptionOfferDetails> subOfferDetails = pd.getSubscriptionOfferDetails();
									if (subOfferDetails != null && !subOfferDetails.isEmpty())
									{
										final List<ProductDetails.PricingPhase> pricingPhases = subOfferDetails.get(0).getPricingPhases().getPricingPhaseList();

										if (!pricingPhases.isEmpty())
										{
											value = (double)pricingPhases.get(0).getPriceAmountMicros() / 1000000;
											currencyCode = pricingPhases.get(0).getPriceCurrencyCode();
											price = pricingPhases.get(0).getFormattedPrice();

											// Called once per subscription product, before the
											// general purchase report, and only when a pricing
											// phase was found.
											Customization.getA().fbSub(purchase.getOrderId(), product);
										}
									}
								}

								// The two reporting calls run only if a price was found; without
								// details a product is still reported to the menu below.
								if (price != null)
								{
									Customization.getA().fbUniquePurchase();

									Customization.getA().fbPurchase(value, currencyCode, price, purchase.getOrderId(), product);
								}
							}

							// A product missing from the configured items gives null and is
							// treated as non-consumable.
							final Boolean consume = m_productConsumeMap.get(product);
							Logger.log(TAG, "acknowledge purchase " + product + " consume=" + consume);

							addResult(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, product));
							// Consumables are consumed right after acknowledgement so they can be
							// bought again; other products keep their token for saving and for
							// clearPurchase.
							if (consume != null && consume)
							{
								consumeProduct(purchaseAcknowledge.getPurchaseToken());
							}
							else
								m_activity.runOnUiThread(() -> m_productTokenMap.put(product, purchase.getPurchaseToken()));
						}
				});
			}
		};

		// Purchases in any state other than PURCHASED or PENDING are ignored.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
		{
			// Already acknowledged purchases are reported and their tokens recorded, but they are
			// neither acknowledged again nor consumed here.
			if (purchase.isAcknowledged())
			{
				for (final String product : purchase.getProducts())
				{
					Logger.log(TAG, "purchase " + product);
					addResult(new Menu.BillingResult(Menu.BillingResult.Type.PurchaseItem, product));
					m_activity.runOnUiThread(() -> m_productTokenMap.put(product, purchase.getPurchaseToken()));
				}
			}
			else
			{
				// With a verifier set, acknowledging and adding to the queue are left to it.
				if (m_verifyPayment != null)
					m_verifyPayment.checkPayment(purchase, m_billingClient, acknowledgePurchaseResponseListener, m_purchasesQueue);
				else
				{
					final AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
					// Queued before the call, so the purchase is already at the head when the
					// response arrives.
					m_purchasesQueue.add(purchase);
					m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
				}
			}
		}
		else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
		{
			// Pending purchases are only logged; nothing is queued for the menu.
			for (final String product : purchase.getProducts())
			{
				Logger.log(TAG, "pending " + product);
				String messageText = null;
				final ProductDetails skuDetailsObj = m_productDetailsMap.get(product);
				if (skuDetailsObj != null)
					messageText = skuDetailsObj.getDescription();

				if (messageText != null)
				{
					Logger.log(TAG, "purchase " + product);
				}
			}
		}
	}

	/** Consume product
	 * @param purchaseToken token of the purchase to consume */
	private void consumeProduct(final String purchaseToken)
	{
		// The consume result is only logged; the product's entry in m_productTokenMap and
		// m_cachedPurchases is left in place.
		final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
		final ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(final BillingResult billingResult, final String outToken)
			{
				Logger.log(TAG, "onConsume " + billingResult.getResponseCode() + " token=" + outToken);
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
					Logger.log(TAG, "dbg=" + billingResult.getDebugMessage());
			}
		};
		m_billingClient.consumeAsync(consumeParams, listener);
	}

	/** Set billing status for debugging
	 * @param status status of billing */
	private void setBillingStatus(final BillingStatus status)
	{
		Logger.log(TAG, "BillingStatus=" + status);
		m_billingStatus.set(status);
	}

	/** Set status of the product details query
	 * @param status status of the query
	 * @param inapp true for inapp query, false for subscriptions */
	private void setQueryStatus(final BillingStatus status, final boolean inapp)
	{
		if (inapp) {
			Logger.log(TAG, "InappQueryStatus=" + status);
			m_queryInappDetailsStatus.set(status);
		} else {
			Logger.log(TAG, "SubQueryStatus=" + status);
			m_querySubDetailsStatus.set(status);
		}
	}

	/** Implementation of getResult interface in Menu class
	 * @see org.valrevo.utils.ui.Menu.BillingCallback#getResult() */
	@Override
	public Menu.BillingResult getResult()
	{
		// pollFirst returns null when the queue is empty, so each call yields at most one result.
		m_locker.lock();
		final Menu.BillingResult r = m_billingResult.pollFirst();
		m_locker.unlock();
		return r;
	}

	@Override
	public Map<String, String> getItems()
	{
		m_locker.lock();
		// Returns a copy taken under the lock, so the caller can iterate it while responses keep
		// updating the original.
		final Map<String, String> m = new HashMap<>(m_productMap);
		m_locker.unlock();
		return m;
	}

	/** Queue a result; non-consumable purchases are reported only once */
	private void addResult(final Menu.BillingResult result)
	{
		m_locker.lock();
		// Consumable purchases are queued every time; any other product is queued only the first
		// time its id is seen by this engine, including ids restored from settings.
		if (result.type == Menu.BillingResult.Type.PurchaseItem) {
			Boolean consume = m_productConsumeMap.get(result.item);
			if (consume != null && consume) {
				m_billingResult.addLast(result);
			} else if (!m_cachedPurchases.contains(result.item)) {
                m_cachedPurchases.add(result.item);
				m_billingResult.addLast(result);
            }
        } else m_billingResult.addLast(result);
		m_locker.unlock();
	}

	@Override
	public void clearPurchase()
	{
		m_activity.runOnUiThread(() -> {
			// Skipped unless connected, since consuming needs a ready client.
			if (m_billingStatus.get() != BillingStatus.BillingReady)
				return;

			for (final Utils.Tuple<String, Boolean, Boolean> item: m_items)
				if (!item.b)
				{
					final String token = m_productTokenMap.get(item.a);
					if (token != null)
						consumeProduct(token);
				}
		});
	}

	/** Purchase item
	 * @param sku the purchased item
	 * @return true if the billing flow was launched */
	@Override
	public boolean buyItem(final String sku)
	{
		// Returns false for an unknown id or before the detail query has answered, since the flow
		// needs ProductDetails.
		final ProductDetails pd = m_productDetailsMap.get(sku);

		if (pd != null)
		{
			final List<BillingFlowParams.ProductDetailsParams> bfp;
			final List<ProductDetails.SubscriptionOfferDetails> subDetails = pd.getSubscriptionOfferDetails();
			BillingFlowParams.ProductDetailsParams.Builder b = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pd);

			// Subscriptions need an offer token, and the first offer is used; in-app products have
			// no subscription offers and skip this.
			if (subDetails != null && !subDetails.isEmpty())
				b.setOfferToken(subDetails.get(0).getOfferToken());

			bfp = new ArrayList<>(Collections.singletonList(b.build()));
			final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(bfp).build();

			final BillingResult br = m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
			// OK only means the purchase screen was launched; the outcome arrives later through
			// purchasesUpdatedListener.
			return br.getResponseCode() == BillingClient.BillingResponseCode.OK;
		}
		return false;
	}
}
