/*
 * Collects gameplay, ad, purchase and subscription events and sends each one to Firebase Analytics
 * and, for most of them, to the Adjust SDK. Every Adjust event is tagged with the A/B variant
 * string fixed in the constructor. Counters such as the global level, play time, reward-watch
 * totals and once-only flags are kept in RemoteSettings. While the app is resumed, a background
 * thread ticks once per second to advance play time and emit per-minute time events. resume() must
 * run before pause(), because pause() releases the thread that resume() creates.
 */
package org.valrevo.utils;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.valrevo.utils.ui.Menu;

public class Analytics implements Menu.AnalyticsCallback {

    private static final String TAG = "Analytics";

    /**
     * The variant is drawn once and then reused from this key, so a user keeps the same variant on
     * later constructions.
     */
    private static final String SETTINGS_VERSION = "variant_version_v2";
    private static final String SETTINGS_GLOBAL_LEVEL = "game_level";

    /**
     * Holds the epoch-millisecond time of the first construction; rewardFinish uses it to tell
     * whether the user is still in their first 24 hours.
     */
    private static final String SETTINGS_TIME_FIRST_START = "time_first_start";

    private FirebaseAnalytics m_firebaseAnalytics;
    private BackgroundWorkThread m_backgroundWorkThread;
    /**
     * Both counters are atomic because the worker thread writes them each second while event
     * methods read them from the caller's thread; seconds is the source and minute is derived from
     * it as seconds / 60.
     */
    private AtomicInteger m_playTimeMinute = new AtomicInteger(); private AtomicInteger m_playTimeSeconds = new AtomicInteger();
    /**
     * SKUs of offers logged with status show and not yet bought; fbPurchase removes an SKU from
     * here to attribute the purchase to the offer.
     */
    private final Set<String> m_arrOffers = new HashSet<>();

    /**
     * Starts from the stored level so that fbProgress keeps counting upward from the last saved
     * value instead of from zero.
     */
    private AtomicInteger m_level = new AtomicInteger(RemoteSettings.getInteger(SETTINGS_GLOBAL_LEVEL, 0));
    private final int m_variant; private final String m_variantStr;

    /**
     * Milestones of total rewarded-ad completions; each constant's name is also the Firebase event
     * name that fbRvCount logs.
     */
    private enum RvCount {
        rv_5, rv_10, rv_15, rv_20
    }

    public Analytics(Context context) {

        // One Calendar snapshot serves both the first-start timestamp and the variant draw.
        Calendar c = Calendar.getInstance();
        int dist = 15;
        int offset = 0;
        {
            // Written only when absent, so later constructions keep the original first-start time.
            if (!RemoteSettings.contains(SETTINGS_TIME_FIRST_START)) {
                RemoteSettings.putLong(
                        SETTINGS_TIME_FIRST_START, c.getTime().getTime()
                );
            }
        }
        int variant;
        if (!RemoteSettings.contains(SETTINGS_VERSION)) {
            // Splits the hour into 15-minute blocks and alternates between them: minute 37 gives
            // 37 / 15 = 2, then 2 % 2 = 0, so variant 0; minute 50 gives 3 % 2 = 1.
            variant = ((c.get(Calendar.MINUTE) / dist + offset) % 2);
            RemoteSettings.putInteger(SETTINGS_VERSION, variant);
        } else {
            variant = RemoteSettings.getInteger(SETTINGS_VERSION, 0);
        }
        // clamped into [0, 1]
        m_variant = java.lang.Math.max(0, java.lang.Math.min(variant, 1));
        // After the clamp only 0 or 1 remain, and they map to the two labels sent as the version
        // parameter.
        if (m_variant == 0)
            m_variantStr = "progress_lock_off_new";
        else if (m_variant == 1)
            m_variantStr = "progress_lock_new";
        else
            m_variantStr = "unknown";

        Logger.log(TAG, "version=" + m_variantStr);

        // Both SDK handles are set up here, so every fb* method depends on this constructor having
        // run.
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = "production";
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        Adjust.onCreate(config);
    }

    // FIREBASE
    public void fbWriteLog(String label) {
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent(label, params);
    }

    /**
     * The level number is sent as a long under level_name with the standard level-start event.
     */
    public void fbLevelStart(long name) {
        Logger.log(TAG, "fbLevelStart " + name);
        Bundle params = new Bundle();
        params.putLong("level_name", name);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, params);
    }

    public void fbLevelScore(long level, long score) {
        Bundle params = new Bundle();
        params.putLong("level", level);
        params.putLong("score", score);
        m_firebaseAnalytics.logEvent("post_score", params);
    }

    public void fbSpendVC(String item, int amount) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
        params.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
    }

    public void fbEarnVC(int amount) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, amount);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, "coins");
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, params);
    }

    public void fbContent(String content) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, content);
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public void fbEvent(String name) {
        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Logs the event only while the key "key_" + name is absent, then stores that key, so each
     * name fires at most once; both overloads share this key, so calling either one blocks the
     * other for the same name.
     */
    public void fbEventOneShot(String name) {
        String key = "key_" + name;
        if (!RemoteSettings.contains(key)) {
            Bundle params = new Bundle();
            m_firebaseAnalytics.logEvent(name, params);
            RemoteSettings.putBoolean(key, true);
        }
    }

    public void fbEventOneShot(String name, long value) {
        String key = "key_" + name;
        if (!RemoteSettings.contains(key)) {
            Bundle params = new Bundle();
            params.putLong(FirebaseAnalytics.Param.VALUE, value);
            m_firebaseAnalytics.logEvent(name, params);
            RemoteSettings.putBoolean(key, true);
        }
    }

    /**
     * The same bundle is logged twice, as the standard ad-impression event and under a second
     * name, with the revenue in USD as the value.
     */
    public void fbAdRevenue(double amt, String format, String source, String unit, String id) {

        final String time = getTimeStr();

        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", source);
        params.putString("ad_format", format);
        params.putString("ad_unit_name", unit);
        params.putDouble(FirebaseAnalytics.Param.VALUE, amt);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
        m_firebaseAnalytics.logEvent("ad_impression_duplicate", params);

        Logger.log(TAG, "fbAdRevenue " + time);
    }

    /**
     * Each call raises the global level by one, stores it and reports it. For example, a stored
     * level of 4 produces level "5" in both events and saves 5.
     */
    public void fbProgress(String place) {

        String time = getTimeStr();
        // addAndGet keeps concurrent calls from reporting the same level twice.
        int level = m_level.addAndGet(1);

        RemoteSettings.putInteger(SETTINGS_GLOBAL_LEVEL, level);
        String strLevel = "" + level;

        Bundle params = new Bundle();
        params.putString("level", strLevel);
        params.putString("place_name", place);
        params.putString("time", time);
        m_firebaseAnalytics.logEvent("progress", params);

        // The version parameter lets the Adjust events be split by A/B variant.
        AdjustEvent adjust = new AdjustEvent("1fuv0x");
        adjust.addCallbackParameter("level", strLevel);
        adjust.addCallbackParameter("place_name", place);
        adjust.addCallbackParameter("time", time);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbProgress t=" + time + " l=" + strLevel + " p=" + place);
    }

    /**
     * Called only from process(), once for each new play-time minute up to 60, with time being
     * that minute count.
     */
    private void fbTime(int time) {

        Bundle params = new Bundle();
        params.putString("time", "" + time);
        m_firebaseAnalytics.logEvent("time", params);

        AdjustEvent adjust = new AdjustEvent("thtjy2");
        adjust.addCallbackParameter("time", "" + time);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbTime " + time);
    }

    /**
     * Reports a completed rewarded ad with the current level and play minute, then updates the
     * reward milestone counters through rewardFinish.
     */
    public void fbRewardFinish(String placement, boolean stack) {

        String time = getTimeStr();
        String level = "" + m_level.get();

        Bundle params = new Bundle();
        params.putString("level", level);
        params.putString("time", time);
        params.putString("placement", placement);
        params.putString("event_name", placement + " event");
        m_firebaseAnalytics.logEvent("reward_finish", params);

        AdjustEvent adjust = new AdjustEvent("44fb00");
        adjust.addCallbackParameter("level", level);
        adjust.addCallbackParameter("time", time);
        adjust.addCallbackParameter("placement", placement);
        adjust.addCallbackParameter("reward_stack", stack ? "yes" : "no");
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbRewardFinish " + time);

        rewardFinish();
    }

    public void fbInterstitialFinish() {

        String time = getTimeStr();
        String level = "" + m_level.get();

        Bundle params = new Bundle();
        params.putString("level", level);
        params.putString("time", time);
        m_firebaseAnalytics.logEvent("interstitial_finish", params);

        AdjustEvent adjust = new AdjustEvent("j1mz6s");
        adjust.addCallbackParameter("time", time);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbInterstitialFinish " + time);
    }

    /**
     * Steps are zero-padded to three digits, so step 7 becomes "007" and 1234 stays "1234";
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    public void fbTutorial(int step, String name) {

        String time = getTimeStr();
        String strStep = String.format(Locale.ENGLISH, "%03d", step);

        Bundle params = new Bundle();
        params.putString("step", strStep);
        params.putString("step_name", name);
        params.putString("time", time);
        m_firebaseAnalytics.logEvent("tutorial", params);

        AdjustEvent adjust = new AdjustEvent("ffnup8");
        adjust.addCallbackParameter("step", strStep);
        adjust.addCallbackParameter("step_name", name);
        adjust.addCallbackParameter("time", time);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbTutorial t=" + time + " s=" + name + " " + strStep);
    }

    /**
     * Reports a purchase to the standard purchase event, a custom "pu" event with the price
     * string, and an Adjust revenue event; it first closes out a matching shown offer.
     */
    public void fbPurchase(double dPrice, String currency, String price, String transactionId, String productId) {

        // remove returns true only if fbOffer earlier recorded this SKU as shown, so the offer's
        // purch event fires at most once per show. It always reports the popup type.
        if (m_arrOffers.remove(productId)) {
            fbOffer(productId, OfferStatus.purch, OfferType.popup, transactionId);
        }

        String time = getTimeStr();
        String level = "" + m_level.get();

        // The standard purchase event is sent unless the remote value SendPurchEv is 0; its
        // default of 1 sends it when the value is absent.
        if (RemoteSettings.getIntegerRemote("SendPurchEv", 1) != 0) {
            Bundle params = new Bundle();
            params.putString("transaction_id", transactionId);
            params.putString("affiliation", "Google Store");
            params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            params.putDouble(FirebaseAnalytics.Param.VALUE, dPrice);
            m_firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        }
        {
            Bundle params = new Bundle();
            params.putString("revenue", price);
            params.putString("product_id", productId);
            params.putString("level", level);
            params.putString("time", time);
            m_firebaseAnalytics.logEvent("pu", params);
        }

        AdjustEvent adjust = new AdjustEvent("8xum87");
        adjust.setRevenue(dPrice, currency);
        adjust.addCallbackParameter("currency", currency);
        adjust.addCallbackParameter("revenue", price);
        adjust.addCallbackParameter("product_id", productId);
        adjust.addCallbackParameter("sku", productId);
        adjust.addCallbackParameter("transaction_id", transactionId);
        adjust.addCallbackParameter("time", time);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbPurchase t=" + time + " dp=" + dPrice + " c=" + currency + " p=" + price + " pId=" + productId + " tId=" + transactionId);
    }

    /**
     * Every subscription is logged as sub_all. The SKUs prem_sub_7 and prem_sub_30 also produce
     * their own Firebase and Adjust events, reusing the same bundle.
     */
    public void fbSub(String transactionId, String sku) {

        String time = getTimeStr();

        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putString("transaction_id", transactionId);
        params.putString("time", time);
        m_firebaseAnalytics.logEvent("sub_all", params);

        {
            AdjustEvent adjust = new AdjustEvent("y4rew2");
            adjust.addCallbackParameter("sku", sku);
            adjust.addCallbackParameter("transaction_id", transactionId);
            adjust.addCallbackParameter("time", time);
            adjust.addCallbackParameter("version", m_variantStr);
            Adjust.trackEvent(adjust);
        }

        if (sku.equals("prem_sub_7")) {

            m_firebaseAnalytics.logEvent("sub_7", params);

            AdjustEvent adjust = new AdjustEvent("xllg4g");
            adjust.addCallbackParameter("sku", sku);
            adjust.addCallbackParameter("transaction_id", transactionId);
            adjust.addCallbackParameter("time", time);
            adjust.addCallbackParameter("version", m_variantStr);
            Adjust.trackEvent(adjust);
        }

        if (sku.equals("prem_sub_30")) {

            m_firebaseAnalytics.logEvent("sub_30", params);

            AdjustEvent adjust = new AdjustEvent("c1bzr7");
            adjust.addCallbackParameter("sku", sku);
            adjust.addCallbackParameter("transaction_id", transactionId);
            adjust.addCallbackParameter("time", time);
            adjust.addCallbackParameter("version", m_variantStr);
            Adjust.trackEvent(adjust);
        }

        Logger.log(TAG, "fbSub t=" + time + " pId=" + sku + " tId=" + transactionId);
    }

    /**
     * The flag is stored before anything is logged, so only the first call ever emits unique_pu.
     */
    public void fbUniquePurchase() {
        String key = "key_unique_purchase";
        if (!RemoteSettings.contains(key)) {
            RemoteSettings.putBoolean(key, true);

            String time = getTimeStr();

            Bundle params = new Bundle();
            params.putString("time", time);
            m_firebaseAnalytics.logEvent("unique_pu", params);

            AdjustEvent adjust = new AdjustEvent("idnk4c");
            adjust.addCallbackParameter("time", time);
            adjust.addCallbackParameter("version", m_variantStr);
            Adjust.trackEvent(adjust);

            Logger.log(TAG, "fbUniquePurchase " + time);
        }
    }

    public void fbInterstitialError(String type, String code) {

        Bundle params = new Bundle();
        params.putString("error_type", type);
        params.putString("error_code", code);
        m_firebaseAnalytics.logEvent("interstitial_error", params);

        AdjustEvent adjust = new AdjustEvent("hkz9pv");
        adjust.addCallbackParameter("error_type", type);
        adjust.addCallbackParameter("error_code", code);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbInterstitialError");
    }

    public void fbRewardError(String type, String code) {

        Bundle params = new Bundle();
        params.putString("error_type", type);
        params.putString("error_code", code);
        m_firebaseAnalytics.logEvent("reward_error", params);

        AdjustEvent adjust = new AdjustEvent("b9lp48");
        adjust.addCallbackParameter("error_type", type);
        adjust.addCallbackParameter("error_code", code);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "fbRewardError");
    }

    /**
     * Reports an offer's status, and for status show remembers the SKU so that a later fbPurchase
     * of it is credited to the offer.
     */
    public void fbOffer(String sku, OfferStatus status, OfferType type, String transactionId) {

        String time = getTimeStr();

        Bundle params = new Bundle();
        params.putString("sku", sku);
        params.putString("type", type.name());
        params.putString("status", status.name());
        params.putString("transaction_id", transactionId);
        params.putString("time", time);
        m_firebaseAnalytics.logEvent("offer", params);

        AdjustEvent adjust = new AdjustEvent("bakct5");
        adjust.addCallbackParameter("sku", sku);
        adjust.addCallbackParameter("type", type.name());
        adjust.addCallbackParameter("status", status.name());
        adjust.addCallbackParameter("transaction_id", transactionId);
        adjust.addCallbackParameter("time", time);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        if (status == OfferStatus.show) {
            m_arrOffers.add(sku);
        }

        Logger.log(TAG, "fbOffer t=" + time);
    }

    private void fbRv10d0() {

        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent("rv_10d0", params);

        AdjustEvent adjust = new AdjustEvent("w6zqp4");
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "rv_10d0");
    }

    private void fbRv20d0() {

        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent("rv_20d0", params);

        AdjustEvent adjust = new AdjustEvent("kodyw2");
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, "rv_20d0");
    }

    /**
     * Logs the milestone under the enum's name and maps each constant to its own Adjust event
     * token.
     */
    private void fbRvCount(RvCount rv) {

        Bundle params = new Bundle();
        m_firebaseAnalytics.logEvent(rv.name(), params);

        String token;
        switch (rv) {
            case rv_5:
                token = "rj9zdx";
                break;

            case rv_10:
                token = "rbpxt2";
                break;

            case rv_15:
                token = "8dew4u";
                break;

            case rv_20:
                token = "abx89a";
                break;

            default: throw new IllegalStateException("Unexpected value: " + rv);
        }

        AdjustEvent adjust = new AdjustEvent(token);
        adjust.addCallbackParameter("version", m_variantStr);
        Adjust.trackEvent(adjust);

        Logger.log(TAG, rv.name());
    }

    /**
     * Play time in whole minutes as text, which is the "time" parameter most events carry.
     */
    public String getTimeStr() {
        return "" + m_playTimeMinute.get();
    }

    /**
     * getTime, getVariant and getVariantStr fulfil Menu.AnalyticsCallback by exposing play minutes
     * and the A/B variant.
     */
    @Override
    public int getTime() {
        return m_playTimeMinute.get();
    }

    @Override
    public int getVariant() {
        return m_variant;
    }

    @Override
    public String getVariantStr() {
        return m_variantStr;
    }

    private static final String SETTINGS_REWARD_WATCH_COUNT = "reward_watch_count";
    private static final String SETTINGS_TOTAL_REWARD_WATCH_COUNT = "reward_watch_count_total";
    /**
     * Keeps two counters: a lifetime count of rewarded-ad completions with milestones at 5, 10, 15
     * and 20, and a count limited to the first 24 hours with milestones at 10 and 20.
     */
    private void rewardFinish() {

        int watchTotal = RemoteSettings.getInteger(SETTINGS_TOTAL_REWARD_WATCH_COUNT, 0);
        // The count stops rising once it reaches 21, so each milestone is passed exactly once;
        // stored 4 becomes 5 and fires rv_5, while stored 21 is left as is.
        if (watchTotal < 21) {
            RemoteSettings.putInteger(SETTINGS_TOTAL_REWARD_WATCH_COUNT, ++watchTotal);
            switch(watchTotal) {
                case 5:
                    fbRvCount(RvCount.rv_5);
                    break;

                case 10:
                    fbRvCount(RvCount.rv_10);
                    break;

                case 15:
                    fbRvCount(RvCount.rv_15);
                    break;

                case 20:
                    fbRvCount(RvCount.rv_20);
                    break;
            }
        }

        int rewardWatchCount = RemoteSettings.getInteger(SETTINGS_REWARD_WATCH_COUNT, 0);
        // Stops at 20, which is the last milestone of the first-day counter.
        if (rewardWatchCount < 20) {
            Calendar cal = Calendar.getInstance();
            long elapsed = cal.getTime().getTime() - RemoteSettings.getLong(SETTINGS_TIME_FIRST_START, 0);
            // Only completions within one day of the stored first start are counted; if that key
            // is absent, the default of 0 makes the elapsed time huge and nothing is counted.
            if (elapsed < android.text.format.DateUtils.DAY_IN_MILLIS) {
                RemoteSettings.putInteger(SETTINGS_REWARD_WATCH_COUNT, ++rewardWatchCount);
                if (rewardWatchCount == 10)
                    fbRv10d0();
                if (rewardWatchCount == 20)
                    fbRv20d0();
            }
        }
    }

    private static final String SETTINGS_PLAY_TIME_SECOND = "play_time_second";
    /**
     * Runs once per tick: adds one second and, when the whole-minute value changes, reports it.
     * For example, 119 becomes 120 seconds, so minute 2 is reported and stored.
     */
    private void process() {
        int minute = m_playTimeSeconds.addAndGet(1) / 60;
        if (m_playTimeMinute.get() != minute) {
            // Time events stop after minute 60, but the minute counter keeps following the
            // seconds.
            if (minute <= 60) {
                fbTime(minute);
            }
            m_playTimeMinute.set(minute);
        }
    }

    /**
     * The constructor starts the thread at once; it runs until release() clears the flag and waits
     * for it to end.
     */
    private class BackgroundWorkThread extends Thread {

        private AtomicBoolean running = new AtomicBoolean(true);

        BackgroundWorkThread() {
            start();
        }

        @Override
        public void run() {
            // Polls every 50 ms and advances lastTime by exactly one second per tick rather than
            // resetting it to now, so rounding does not accumulate. After a stall the loop catches
            // up one tick per poll.
            long lastTime = System.nanoTime();
            while (running.get()) {
                // one tick per elapsed second
                if ((System.nanoTime() - lastTime) / 1000000L >= 1000L) {
                    lastTime += 1000000000L;
                    process();
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The flag stops the loop after at most one more sleep; join is retried until it returns,
         * so the caller continues only once the thread has ended.
         */
        public void release() {
            running.set(false);
            boolean retry = true;
            while (retry) {
                try {
                    join();
                    retry = false;
                } catch (InterruptedException e) {
                    // retry
                }
            }
        }
    }

    /**
     * Requires an earlier resume(), since it releases the thread that resume() created; the
     * elapsed seconds are saved so the next resume() can continue from them.
     */
    public void pause() {

        m_backgroundWorkThread.release();
        m_backgroundWorkThread = null;

        Adjust.onPause();

        RemoteSettings.putInteger(SETTINGS_PLAY_TIME_SECOND, m_playTimeSeconds.get());
    }

    public void resume() {

        Adjust.onResume();

        // Reloads the saved seconds and recomputes minutes from them before the new thread starts,
        // so process() does not report the current minute again.
        m_playTimeSeconds.set(RemoteSettings.getInteger(SETTINGS_PLAY_TIME_SECOND, 0));
        m_playTimeMinute.set(m_playTimeSeconds.get() / 60);
        m_backgroundWorkThread = new BackgroundWorkThread();
    }

    public void destroy() {

    }
}
