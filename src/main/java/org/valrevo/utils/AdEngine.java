/*
 * Wraps the AppLovin MAX SDK so one activity can load and show rewarded, interstitial and banner
 * ads, with limits read from persisted settings. The constructor reads the on/off flag, the
 * suppression window and the start counter, picks the interstitial interval from the days since
 * first start, and starts SDK initialization asynchronously. The init callback creates the three
 * ad objects and only then sets m_initComplete, which the show, ready and country-code methods
 * check first. A worker thread, started by resume and stopped by pause, posts process() to the UI
 * thread about once per second, and process() starts or retries loads from the status fields that
 * the SDK listeners set. Rewarded and interstitial outcomes are queued as Menu.AdsResult entries
 * under a lock and taken out by getResult.
 */
package org.valrevo.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.valrevo.app.Customization;
import org.valrevo.utils.ui.Menu;

@SuppressWarnings("WeakerAccess")
public class AdEngine implements Menu.AdsCallback {
    private static final String TAG = "AdEngine";
    /**
     * Keys into RemoteSettings. LAST_AD_INTERSTITIAL_SHOW_TIME holds epoch milliseconds and is
     * written by both interstitial and rewarded shows, so both count toward the interstitial
     * interval.
     */
    public static final String LAST_AD_INTERSTITIAL_SHOW_TIME = "LastAdInterstitialShowTime";
    public static final String REM_AD_TIME = "RemBannerAdTime";
    public static final String AD_IS_ACTIVE = "AdIsActive";
    public static final String GAME_START_COUNTER = "GameStartCounter";
    /**
     * Stores the epoch milliseconds of the first start; the key's mere presence marks that a first
     * start has already happened.
     */
    public static final String REMOVE_ADS_AFTER_FIRST_START = "AdRemoveFirstStartV2";
    private final FrameLayout adContainerView;
    private final String m_appKey;
    private final Activity m_activity;
    private final ReentrantLock m_locker;
    /**
     * FIFO of results added from SDK listener callbacks and taken by getResult; every access goes
     * through m_locker.
     */
    private final ArrayDeque<Menu.AdsResult> m_adsResult;
    /**
     * Becomes true only at the end of the SDK init callback, after the ad object fields are
     * assigned; until then those fields are null.
     */
    private final AtomicBoolean m_initComplete = new AtomicBoolean(false);
    private Analytics m_analytics;
    /**
     * Epoch milliseconds until which ads are suppressed; any value at or before now means no
     * suppression.
     */
    private long m_temporaryRemoveAdsTime;
    /**
     * Persisted count of constructions, including the current one.
     */
    private long gameStartCounter;
    private boolean adIsActive;
    private AdBannerPos m_adBannerPos;
    private AdType m_adType;
    private MaxRewardedAd m_rewardedAd;
    private MaxInterstitialAd m_interstitialAd;
    private MaxAdView m_bannerAd;
    /**
     * Ticks of process() spent in a failed state; a reload fires when the count reaches that
     * state's threshold, and the count is reset to 0.
     */
    private int m_rewardAdLoadCounter;
    private int m_interstitialAdLoadCounter;
    private AdStatus m_rewardAdStatus;
    private AdStatus m_interstitialAdStatus;
    /**
     * Amount and id of the rewarded show in progress, stored before showAd so the rewarded
     * listener can copy them into the queued result.
     */
    private double m_rewardAdAmount;
    private int m_rewardAdResult;
    private String m_countryCode;
    private BackgroundWorkThread m_backgroundWorkThread;
    /**
     * Minimum seconds between interstitials: 90, 60 or 45 depending on how long ago the first
     * start was.
     */
    private int m_interstitialInterval;

    /**
     * One revenue listener shared by all three ad formats.
     */
    MaxAdRevenueListener m_maxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            Logger.log(TAG, ad.getAdUnitId() + ": " + ad.getRevenue() + " USD");
            Customization.getA().fbAdRevenue(ad.getRevenue(), ad.getFormat().getLabel(),
                    ad.getNetworkName(), ad.getAdUnitId(), ad.getPlacement());
        }
    };

    public AdEngine(Activity activity, FrameLayout ad_bottom_container, FrameLayout ad_top_container,
                    FrameLayout ad_default_container, String appKey, boolean enableAds, AdBannerPos bannerPos, AdType adType) {
        m_appKey = appKey;
        m_activity = activity;
        m_adsResult = new ArrayDeque<>();
        m_locker = new ReentrantLock();
        m_countryCode = null;
        Logger.log(TAG, "start");

        // Obtains the RemoteSettings instance before the static accessors below read from it.
        RemoteSettings.getInstance();
        adIsActive = RemoteSettings.getBoolean(AD_IS_ACTIVE, true);
        Logger.log(TAG, "adIsActive=" + adIsActive);

        long time0 = System.currentTimeMillis();
        // Defaulting to the current time means a missing key gives no suppression, because checks
        // compare strictly with currentTime < value.
        m_temporaryRemoveAdsTime = RemoteSettings.getLong(REM_AD_TIME, time0);

        long first = time0;
        // On the very first start, records the time and suppresses ads for 1440 minutes; with no
        // stored window this sets m_temporaryRemoveAdsTime to time0 + 86,400,000 ms.
        if (!RemoteSettings.contains(REMOVE_ADS_AFTER_FIRST_START)) {
            RemoteSettings.putLong(REMOVE_ADS_AFTER_FIRST_START, first);
            this.removeAd(1440); // no ads during the first day after the first start
        } else {
            first = RemoteSettings.getLong(REMOVE_ADS_AFTER_FIRST_START, first);
        }

        m_interstitialInterval = 90;
        // Example: first start 2.5 days ago gives cfg of about 216,000,000 ms, which is above two
        // days (172,800,000) but not three (259,200,000), so the interval becomes 60 s.
        long cfg = (time0 - first);
        if (cfg > (1000L * 60 * 60 * 24 * 3)) { // more than three days since the first start
            m_interstitialInterval = 45;
        } else if (cfg > (1000L * 60 * 60 * 24 * 2)) { // more than two days since the first start
            m_interstitialInterval = 60;
        }

        gameStartCounter = RemoteSettings.getLong(GAME_START_COUNTER, 0) + 1;
        RemoteSettings.putLong(GAME_START_COUNTER, gameStartCounter);
        
        this.m_adBannerPos = bannerPos;
        this.m_adType = adType;

        m_rewardAdLoadCounter = 0;
        m_interstitialAdLoadCounter = 0;
        m_rewardAdStatus = AdStatus.AdStop;
        m_interstitialAdStatus = AdStatus.AdStop;

        // A remote integer picks the AdType by ordinal and overrides the constructor argument;
        // e.g. 3 selects AdBannerInterstitial. The default 100 is out of range, so the passed-in
        // type is kept.
        int adTypeInt = RemoteSettings.getIntegerRemote("AdType", 100);
        if ((adTypeInt >= 0) && (adTypeInt < AdType.values().length)) {
            this.m_adType = AdType.values()[adTypeInt];
        }

        Logger.log(TAG, "ad type=" + m_adType);

        // Banners go into the default container, which stays hidden until showBannerAd makes it
        // visible.
        adContainerView = ad_default_container;
        adContainerView.setVisibility(View.GONE);

        // The SDK's test-device ID list is logged, then replaced with a fixed list before
        // initializeSdk is called.
        Logger.log(TAG, "Test " + AppLovinSdk.getInstance( activity ).getSettings().getTestDeviceAdvertisingIds().toString());
        AppLovinSdk.getInstance( activity ).getSettings().setTestDeviceAdvertisingIds(new ArrayList<String>(Arrays.asList("00000000-0000-0000-0000-000000000001", "00000000-0000-0000-0000-000000000002",
                "00000000-0000-0000-0000-000000000003", "00000000-0000-0000-0000-000000000004", "00000000-0000-0000-0000-000000000005", "00000000-0000-0000-0000-000000000006")));
        AppLovinSdk.getInstance( activity ).setMediationProvider( "max" );
        // Runs once the SDK has initialized; the ad objects exist only from here on.
        AppLovinSdk.getInstance( activity ).initializeSdk( configuration -> {
            // AppLovin SDK is initialized, start loading ads
            Logger.log(TAG, "MobileAds cs=" + configuration.getConsentDialogState() + " c=" + configuration.getCountryCode());

            m_countryCode = configuration.getCountryCode();

            // Rewarded ad
            m_rewardedAd = MaxRewardedAd.getInstance( "YOUR_REWARDED_AD_UNIT_ID", m_activity );
            m_rewardedAd.setListener( m_maxRewardedAdListener );
            m_rewardedAd.setRevenueListener( m_maxAdRevenueListener );

            // Rewarded loading is scheduled for every type except AdNone, including AdOnlyReward.
            // AdWaitLoad makes the next process() tick call loadAd; left at AdStop, it would never
            // load.
            if (m_adType != AdType.AdNone) {
                m_rewardAdStatus = AdStatus.AdWaitLoad;
            }

            // Interstitial ad
            m_interstitialAd = new MaxInterstitialAd ( "YOUR_INTERSTITIAL_AD_UNIT_ID", m_activity );
            m_interstitialAd.setListener( m_maxAdListener );
            m_interstitialAd.setRevenueListener( m_maxAdRevenueListener );

            // Interstitials are only scheduled for the two types that enable them, so for other
            // types the status stays AdStop and process() never loads one.
            if (interstitialIsEnable()) {
                m_interstitialAdStatus = AdStatus.AdWaitLoad;
            }

            // Banner ad
            m_bannerAd = new MaxAdView( "YOUR_BANNER_AD_UNIT_ID", m_activity );
            m_bannerAd.setListener( m_maxAdViewAdListener );
            m_bannerAd.setRevenueListener( m_maxAdRevenueListener );

            // Set width to MATCH_PARENT for our ad
            if (bannerIsEnable()) {
                boolean isTablet = AppLovinSdkUtils.isTablet( m_activity );
                int heightPx = AppLovinSdkUtils.dpToPx(m_activity, isTablet ? 90 : 50);

                m_bannerAd.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx ) );

                m_bannerAd.setExtraParameter( "allow_pause_auto_refresh_immediately", "true" );

                adContainerView.addView(m_bannerAd);
            }

            // Set last so that any thread that sees true also finds every ad field assigned.
            m_initComplete.set(true);
        } );
    }

    public void setAnalytics(Analytics analytics) {
        m_analytics = analytics;
    }

    @Override
    public boolean rewardAdReady() {
        return rewardedAdIsReady();
    }

    @Override
    public boolean showRewardAd(int id, double amount) {
        return rewardedAdShow( id, amount );
    }

    /**
     * Returns whether policy allows an ad now. Banners pass interstitial=false and skip the
     * interval check. Interstitials also need m_interstitialInterval seconds since the last
     * recorded show, doubled when interstitialLong; on success the current time is stored as the
     * new last show time.
     */
    private boolean checkShowAd(boolean interstitial, boolean interstitialLong) {
        if ((gameStartCounter < 1) || (!adIsActive)) {
            return false;
        }

        long currentTime = System.currentTimeMillis();

        if (currentTime < m_temporaryRemoveAdsTime) {
            return false;
        }

        if (interstitial) {
            long interval = m_interstitialInterval * 1000L;
            if (interstitialLong) {
                // The compound assignment converts the float product back to long; e.g. 45,000 ms
                // becomes 90,000 ms.
                interval *= 2.0f;
            }
            // Defaults to 0 when nothing is stored, so the first interstitial passes the interval
            // check.
            long lastShowTime = RemoteSettings.getLong(LAST_AD_INTERSTITIAL_SHOW_TIME, 0);
            if ((currentTime - lastShowTime) < interval)
                return false;

            RemoteSettings.putLong( LAST_AD_INTERSTITIAL_SHOW_TIME, currentTime);
        }

        return true;
    }

    @Override
    public boolean showInterstitialAd(boolean rare) {
        // checkShowAd comes last in the && chain because it records the show time; evaluated only
        // after readiness, it does not start a new interval when no ad could be shown.
        if (m_initComplete.get() && interstitialIsEnable() && m_interstitialAd.isReady() && checkShowAd(true, rare)) {
            m_interstitialAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean showBannerAd() {
        // Returns true once the work is posted; the banner loads and becomes visible later on the
        // UI thread.
        if (m_initComplete.get() && bannerIsEnable() && checkShowAd(false, false)) {
            m_activity.runOnUiThread(() -> {
                if (m_bannerAd != null) {
                    m_bannerAd.loadAd();
                    m_bannerAd.startAutoRefresh();

                    m_bannerAd.setVisibility(View.VISIBLE);
                    adContainerView.setVisibility(View.VISIBLE);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void hideBannerAd() {
        if (m_initComplete.get() && bannerIsEnable()) {
            m_activity.runOnUiThread(() -> {
                if (m_bannerAd != null) {
                    m_bannerAd.stopAutoRefresh();
                    m_bannerAd.setVisibility(View.GONE);
                    adContainerView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean isRemovedAds() {
        // True when ads are turned off entirely or the current time is still inside the temporary
        // suppression window.
        return !adIsActive || (System.currentTimeMillis() < m_temporaryRemoveAdsTime);
    }

    @Override
    public void noRemoveAd() {
        Logger.log(TAG, "noRemBanerAd");
        adIsActive = true;

        if (RemoteSettings.contains(AdEngine.AD_IS_ACTIVE)) {
            RemoteSettings.remove(AdEngine.AD_IS_ACTIVE);
        }
    }

    @Override
    public void removeAd() {
        Logger.log(TAG, "removeAd");
        adIsActive = false;
        m_activity.runOnUiThread(() -> adContainerView.setVisibility(View.GONE));

        if (adIsActive != RemoteSettings.getBoolean(AdEngine.AD_IS_ACTIVE, !adIsActive)) {
            RemoteSettings.putBoolean(AD_IS_ACTIVE, adIsActive);
        }
    }

    @Override
    public void removeAd(int minutes) {
        long currentTime = System.currentTimeMillis();
        if (m_temporaryRemoveAdsTime < currentTime) {
            m_temporaryRemoveAdsTime = currentTime;
        }
        m_temporaryRemoveAdsTime += (minutes * 60000L);
        RemoteSettings.putLong(REM_AD_TIME, m_temporaryRemoveAdsTime);
    }

    @Override
    public String getCountryCode() {
        // Empty string until init completes, or when the SDK reported no country code.
        if (!m_initComplete.get() || m_countryCode == null)
            return "";
        return m_countryCode;
    }

    @Override
    public Menu.AdsResult getResult() {
        m_locker.lock();
        Menu.AdsResult res = m_adsResult.pollFirst();
        m_locker.unlock();
        return res;
    }

    /**
     * Called from SDK listener callbacks; the lock pairs with the one in getResult.
     */
    private void addResult(Menu.AdsResult result) {
        m_locker.lock();
        m_adsResult.addLast(result);
        m_locker.unlock();
    }

    /**
     * The id and amount are stored before showAd so the rewarded listener can report them. The
     * show time is also stamped, so a rewarded ad delays the next interstitial by the interval
     * too.
     */
    public boolean rewardedAdShow(int id, double amount) {
        if (rewardedAdIsReady()) {
            m_rewardAdAmount = amount;
            m_rewardAdResult = id;
            m_rewardedAd.showAd();

            long currentTime = System.currentTimeMillis();
            RemoteSettings.putLong(LAST_AD_INTERSTITIAL_SHOW_TIME, currentTime);
            return true;
        }
        return false;
    }

    /**
     * False before init, which also avoids touching m_rewardedAd while it is still null.
     */
    public boolean rewardedAdIsReady() {
        if (!m_initComplete.get()) {
            return false;
        }
        return m_rewardedAd.isReady();
    }

    //****************************************************************
    // process
    //****************************************************************

    private class BackgroundWorkThread extends Thread {
        /**
         * Cleared by release; the run loop checks it every 50 ms.
         */
        private AtomicBoolean running = new AtomicBoolean(true);

        /**
         * The thread starts as soon as it is constructed; resume creates a new one each time.
         */
        BackgroundWorkThread() {
            start();
        }

        /**
         * Blocks the caller until run has returned, retrying join after each interrupt so that the
         * thread has ended by the time this returns.
         */
        public void release() {
            running.set(false);
            boolean retry = true;
            while(retry) {
                try {
                    join();
                    retry = false;
                } catch (InterruptedException e) {
                    // interrupted while waiting, try joining again
                }
            }
        }

        /**
         * Polls every 50 ms on the monotonic nanoTime clock and, once at least 1000 ms have passed
         * since the last post, posts process() to the UI thread, so it runs about once per second.
         */
        public void run() {
            long lastTime = System.nanoTime();
            while (running.get()) {
                long time = System.nanoTime();
                long deltaTime = (time - lastTime) / 1_000_000L;
                if (deltaTime >= 1000L) {
                    lastTime = time;
                    m_activity.runOnUiThread(() -> process());
                }

                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Load state machine for both formats, run on the UI thread. AdWaitLoad loads at once;
     * failures retry after a number of ticks: rewarded 5 for no fill and 25 for other errors,
     * interstitial 10 and 25. Before SDK init both statuses are AdStop, so the null ad objects are
     * never touched here.
     */
    private void process() {
        switch (m_rewardAdStatus) {
            case AdFailedNoFill:
                // Example: after a rewarded no-fill the counter climbs from 0 by one per tick and
                // the fifth tick, about five seconds later, reloads and resets it.
                m_rewardAdLoadCounter++;
                if (m_rewardAdLoadCounter >= 5) {
                    m_rewardAdLoadCounter = 0;
                    setRewardStatus(AdStatus.AdLoading);
                    m_rewardedAd.loadAd();
                }
                break;
            case AdFailed:
                m_rewardAdLoadCounter++;
                if (m_rewardAdLoadCounter >= 25) {
                    m_rewardAdLoadCounter = 0;
                    setRewardStatus(AdStatus.AdLoading);
                    m_rewardedAd.loadAd();
                }
                break;
            case AdWaitLoad:
                setRewardStatus(AdStatus.AdLoading);
                m_rewardedAd.loadAd();
                break;
            default:
                break;
        }

        switch (m_interstitialAdStatus) {
            case AdFailedNoFill:
                m_interstitialAdLoadCounter++;
                if (m_interstitialAdLoadCounter >= 10) {
                    m_interstitialAdLoadCounter = 0;
                    setInterstitialStatus(AdStatus.AdLoading);
                    m_interstitialAd.loadAd();
                }
                break;
            case AdFailed:
                m_interstitialAdLoadCounter++;
                if (m_interstitialAdLoadCounter >= 25) {
                    m_interstitialAdLoadCounter = 0;
                    setInterstitialStatus(AdStatus.AdLoading);
                    m_interstitialAd.loadAd();
                }
                break;
            case AdWaitLoad:
                setInterstitialStatus(AdStatus.AdLoading);
                m_interstitialAd.loadAd();
                break;
            default:
                break;
        }
    }

    private void setRewardStatus(AdStatus status) {
        m_rewardAdStatus = status;
        Logger.log(TAG,"rewarded: Status=" + status);
    }

    private void setInterstitialStatus(AdStatus status) {
        m_interstitialAdStatus = status;
        Logger.log(TAG,"interstitial: Status=" + status);
    }

    /**
     * Only AdBannerInterstitial and AdInterstitial enable interstitials.
     */
    private boolean interstitialIsEnable() { return m_adType == AdType.AdBannerInterstitial || m_adType == AdType.AdInterstitial; }

    /**
     * Only AdBannerInterstitial and AdBanner enable the banner.
     */
    private boolean bannerIsEnable() {
        return m_adType == AdType.AdBannerInterstitial || m_adType == AdType.AdBanner;
    }

    //****************************************************************
    // rewarded
    //****************************************************************

    MaxRewardedAdListener m_maxRewardedAdListener = new MaxRewardedAdListener() {

        // Rewarded callbacks set m_rewardAdStatus, which the next process() tick acts on.
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.log(TAG,"rewarded: Loaded NetworkName=" + ad.getNetworkName() );
            setRewardStatus(AdStatus.AdReady);
        }

        // Code 204 is treated as no fill and gets the shorter retry; any other error gets the
        // longer one.
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.log(TAG,"rewarded: LoadFailed " + error.getMessage());

            // 204: no fill
            if (error.getCode() == 204) {
                setRewardStatus(AdStatus.AdFailedNoFill);
            } else {
                setRewardStatus(AdStatus.AdFailed);
            }
            Customization.getA().fbRewardError("load", "" + error.getCode());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.log(TAG,"rewarded: Displayed");
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            Logger.log(TAG,"rewarded: VideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            Logger.log(TAG,"rewarded: VideoCompleted");
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            Logger.log(TAG,"rewarded: UserRewarded r=" + ad.getRevenue());
            addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdFinish, m_rewardAdAmount, m_rewardAdResult));
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.log(TAG,"rewarded: Hidden");
            setRewardStatus(AdStatus.AdWaitLoad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.log(TAG,"rewarded: Clicked");
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.log(TAG,"rewarded: DisplayFailed");
            addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdFailed, 0.0, m_rewardAdResult));
            setRewardStatus(AdStatus.AdWaitLoad);

            Customization.getA().fbRewardError("display", "" + error.getCode());
        }
    };

    //****************************************************************
    // interstitial
    //****************************************************************

    MaxAdListener m_maxAdListener = new MaxAdListener() {
        // Interstitial callbacks set m_interstitialAdStatus for process() in the same way as the
        // rewarded ones.
        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.log(TAG,"interstitial: Loaded NetworkName=" + ad.getNetworkName() );
            setInterstitialStatus(AdStatus.AdReady);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.log(TAG,"interstitial: Displayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.log(TAG,"interstitial: Hidden");
            setInterstitialStatus(AdStatus.AdWaitLoad);

            addResult(new Menu.AdsResult(Menu.AdsResult.Type.AdIntrFinish, 0, 0));
            Customization.getA().fbInterstitialFinish();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.log(TAG,"interstitial: Clicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.log(TAG,"interstitial: LoadFailed " + error.getMessage());
            // 204: no fill
            if (error.getCode() == 204) {
                setInterstitialStatus(AdStatus.AdFailedNoFill);
            } else {
                setInterstitialStatus(AdStatus.AdFailed);
            }
            Customization.getA().fbInterstitialError("load", "" + error.getCode());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.log(TAG,"interstitial: DisplayFailed");
            setInterstitialStatus(AdStatus.AdWaitLoad);

            Customization.getA().fbInterstitialError("display", "" + error.getCode());
        }
    };

    //****************************************************************
    // banner
    //****************************************************************

    MaxAdViewAdListener m_maxAdViewAdListener = new MaxAdViewAdListener() {
        @Override
        public void onAdExpanded(MaxAd ad) {
            Logger.log(TAG,"banner: AdExpanded");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            Logger.log(TAG,"banner: AdCollapsed");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.log(TAG,"banner: Loaded NetworkName=" + ad.getNetworkName() );
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.log(TAG,"banner: Clicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.log(TAG,"banner: LoadFailed " + error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.log(TAG,"banner: DisplayFailed");
        }
    };

    /**
     * Stops the worker and waits for it to end, then pauses banner refresh. m_backgroundWorkThread
     * is dereferenced, so resume must have run since the last pause.
     */
    public void pause() {
        m_backgroundWorkThread.release();
        m_backgroundWorkThread = null;

        m_activity.runOnUiThread(() -> {
            if (m_bannerAd != null) {
                m_bannerAd.stopAutoRefresh();
            }
        });
    }

    /**
     * Starts a new worker and, once the banner exists, restarts its refresh and requests a load.
     */
    public void resume() {
        m_backgroundWorkThread = new BackgroundWorkThread();

        m_activity.runOnUiThread(() -> {
            if (m_bannerAd != null) {
                m_bannerAd.startAutoRefresh();
                m_bannerAd.loadAd();
            }
        });
    }

    public void destroy() {
    }

    /**
     * Order matters: the constructor maps the remote AdType integer to a constant by ordinal, so
     * reordering changes what stored values select.
     */
    public enum AdType {
        AdNone,
        AdBanner,
        AdInterstitial,
        AdBannerInterstitial,
        AdOnlyReward,
    }

    /**
     * Per-format load state; process() acts only on AdWaitLoad, AdFailed and AdFailedNoFill.
     */
    private enum AdStatus {
        AdLoading,
        AdReady,
        AdFailed,
        AdFailedNoFill,
        AdWaitLoad,
        AdNone,
        AdStop,
    }

    public enum AdBannerPos {
        AdBannerTop,
        AdBannerBottom,
    }
}
