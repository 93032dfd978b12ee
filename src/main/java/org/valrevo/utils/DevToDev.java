/*
 * Starts devtodev analytics with a version field, and checks Play purchases with the devtodev
 * anti-cheat service before acknowledging them. A purchase whose receipt is reported valid is
 * added to the caller's list and acknowledged through the given BillingClient on the activity's UI
 * thread. Every other receipt status is only logged, so such a purchase is neither recorded nor
 * acknowledged here.
 */
package org.valrevo.utils;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.devtodev.analytics.external.DTDLogLevel;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.devtodev.analytics.external.anticheat.DTDAntiCheat;
import com.devtodev.analytics.external.people.DTDUserCard;

import java.util.List;

public class DevToDev implements BillingEngine.VerifyPayment
{
    /**
     * Public key passed to the anti-cheat check to verify the purchase signature.
     */
    private static final String PublickKey = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
    private final Activity m_activity;
    private final static String TAG = "DevToDev";

    /**
     * Logs only errors from the analytics SDK, and tags the user card with the given version
     * string.
     */
    public DevToDev(Activity activity, String version)
    {
        m_activity = activity;

        DTDAnalyticsConfiguration configuration = new DTDAnalyticsConfiguration();
        configuration.setLogLevel(DTDLogLevel.Error);
        DTDAnalytics.INSTANCE.initialize("YOUR_DEVTODEV_APP_ID", configuration, activity);

        // Set version for devtodev
        DTDUserCard.INSTANCE.set("version", version);
    }

    /**
     * The check runs asynchronously, so the purchase appears in list only after the valid-receipt
     * callback has run.
     */
    @Override
    public void checkPayment(Purchase purchase, BillingClient billingClient, AcknowledgePurchaseResponseListener listener, List<Purchase> list)
    {
        DTDAntiCheat.INSTANCE.verifyPayment(purchase.getOriginalJson(), purchase.getSignature(),
                PublickKey, response ->
                {
                    switch (response.getReceiptStatus())
                    {
                        case ReceiptValid:
                            // The add and the acknowledge run on the UI thread, and the add comes
                            // first, so the listener sees the purchase already in the list.
                            m_activity.runOnUiThread(() ->
                            {
                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.
                                        newBuilder().
                                        setPurchaseToken(purchase.getPurchaseToken()).
                                        build();
                                list.add(purchase);
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                            });
                            break;
                        case ReceiptNotValid:
                            Logger.log(TAG, "ReceiptNotValid");
                            break;
                        case ReceiptInternalError:
                            Logger.log(TAG, "ReceiptInternalError");
                            break;
                        case ReceiptServerError:
                            Logger.log(TAG, "ReceiptServerError");
                            break;
                    }
                    // The callback has to return a value, so it returns null once the status has
                    // been handled.
                    return null;
                });
    }
}
