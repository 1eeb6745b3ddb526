/*
 * Wraps the Google Mobile Ads SDK for one context, covering banner, interstitial, rewarded,
 * rewarded interstitial and native template ads. The constructor records which formats have a
 * non-empty ad unit id and starts SDK initialization, whose completion callback preloads each
 * enabled format. Each full-screen format keeps its loaded ad in a single field: a show call uses
 * it if present, or else loads one and shows it on arrival. Clearing the field on show or failure,
 * and reloading on dismiss, keeps a fresh ad ready for the next request. Natives are held in a
 * list that pairs each ad with the view displaying it, and every request honours the stored
 * privacy consent value.
 */
package com.talbeto.mathbot;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/* onDestroy, onPause e onResume da richiamare dall'activity */
public class AMob {
    /**
     * Used for SDK initialization, ad loading, view creation and the window metrics read for
     * adaptive banner sizing.
     */
    private Context context;
    private String TAG;
    private boolean useAdaptiveBanners;

    /**
     * The single banner view. It is created lazily, reused by later create calls, set to null
     * after a failed load, and destroyed in onDestroy.
     */
    private AdView mBannerGoogleAdView = null;
    /**
     * Set when a show request arrives while no banner view exists. The banner listener's
     * onAdLoaded then adds the view to the remembered container and clears this flag, so the
     * deferred attach happens only once.
     */
    private boolean bannerShowRequestGot = false;
    private RelativeLayout container = null;
    /**
     * Holds at most one loaded interstitial. Null means a show request must load one first, and it
     * is cleared as soon as the ad is shown or fails to show, because a shown full-screen ad is
     * not shown again.
     */
    private InterstitialAd mInterstitialAd = null;
    private RewardedAd mRewardedAd = null;
    private RewardedInterstitialAd mRewardedInterstitialAd = null;
    /**
     * Loaded native ads, each paired with the template view showing it. An entry with a null view
     * is a preloaded spare waiting for a view, and the list is only appended to on load and shrunk
     * in nativeGoogleAd_Show.
     */
    private final List<NativeAdInfo> mNativeAd = new ArrayList<>();

    private boolean hasBanner = false; // Gestione dei casi in cui la chiave degli spazi pubblicitari sia vuota, quindi non vogliamo usare quel suo ambiente
    private boolean hasInterstitial = false;
    private boolean hasRewarded = false;
    private boolean hasRewardedInterstitial = false;
    private boolean hasNative = false;

    /*
    If true, older natives are not reused: they will be deleted and so reloaded everytime. If false, older natives are shown again.
     */
    private boolean noReuse = true;

    /*
    This should stay true!
    This force the app to use always prod keys (so also if you build debug apk). If is false in debug environment then you will be forced to use test keys
     */
    private boolean forceProdKeyInDebug = true;

    /**
     * Production ad unit ids, filled from the constructor arguments. An empty id disables that
     * format through the matching has flag.
     */
    private String BANNER_ADUNIT_PROD = ""; //Your banner ad unit id
    private String INTERSTITIAL_ADUNIT_PROD = ""; //Your interstitial ad unit id
    private String REWARDED_ADUNIT_PROD = ""; //Your rewarded ad unit id
    private String REWINTERSTITIAL_ADUNIT_PROD = ""; //Your rewarded interstitial ad unit id
    private String NATIVE_ADUNIT_PROD = ""; //Your native ad unit id (this will be the ad unit used for all natives)

    /**
     * Alternative ad unit ids, chosen only in a debug build when forceProdKeyInDebug is false.
     */
    private final String BANNER_ADUNIT_TEST = "ca-app-pub-3940256099942544/6300978111";
    private final String INTERSTITIAL_ADUNIT_TEST = "ca-app-pub-3940256099942544/1033173712";
    private final String REWARDED_ADUNIT_TEST = "ca-app-pub-3940256099942544/5224354917";
    private final String REWINTERSTITIAL_ADUNIT_TEST = "ca-app-pub-3940256099942544/5354046379";
    private final String NATIVE_ADUNIT_TEST = "ca-app-pub-3940256099942544/2247696110";

    /**
     * None of the id arguments may be null, because isEmpty is called on each one. The context is
     * kept for the object's lifetime, and initialization begins at once.
     */
    public AMob(Context con, String tag, boolean useAdaptiveBanners, String banner_AdUnitProd, String interstitial_AdUnitProd, String rewarded_AdUnitProd, String rewardedInterstitial_AdUnitProd, String native_AdUnitProd) {
        context = con;
        TAG = tag;
        this.useAdaptiveBanners = useAdaptiveBanners;

        // A format counts as enabled only when its production id is non-empty, so for example
        // passing "" as the rewarded id skips rewarded preloading at init.
        hasBanner = !banner_AdUnitProd.isEmpty();
        hasInterstitial = !interstitial_AdUnitProd.isEmpty();
        hasRewarded = !rewarded_AdUnitProd.isEmpty();
        hasRewardedInterstitial = !rewardedInterstitial_AdUnitProd.isEmpty();
        hasNative = !native_AdUnitProd.isEmpty();

        BANNER_ADUNIT_PROD = banner_AdUnitProd;
        INTERSTITIAL_ADUNIT_PROD = interstitial_AdUnitProd;
        REWARDED_ADUNIT_PROD = rewarded_AdUnitProd;
        REWINTERSTITIAL_ADUNIT_PROD = rewardedInterstitial_AdUnitProd;
        NATIVE_ADUNIT_PROD = native_AdUnitProd;
        noReuse = true; /* Ogni volta viene riservata la chiamata per il caricamento/refresh di una nativa (anche dopo una chiusura espansione). Piu lento ma piu sicuro in caso di dati sempre aggiornati */

        // Every load is deferred until the SDK reports that initialization is complete, so the
        // constructor returns before any ad exists.
        InitializeConnection();
    }

    /**
     * Registers the test device id with the SDK request configuration and with Facebook AdSettings
     * for mediation, then initializes MobileAds. Preloads run in the completion listener, and a
     * further call repeats the configuration and initialization.
     */
    public void InitializeConnection() {
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("2BE35A5FC550675C5338F88B2E106BBB");
        RequestConfiguration configuration = MobileAds.getRequestConfiguration().toBuilder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // for Facebook mediation as well
        AdSettings.addTestDevice("64be712b-7adc-462a-8111-768444efb1b2");

        // The completion listener first logs each mediation adapter's description and latency,
        // then preloads each enabled format without showing it, using null activity, callback and
        // listener.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG, "AdMob: initialized");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.i(TAG, String.format(
                            "AdMob Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                if (hasBanner)
                    bannerGoogleAd_Create();
                if (hasInterstitial)
                    interstitialGoogleAd_Create(false, null, null, null);
                if (hasRewardedInterstitial)
                    rewardedInterstitialGoogleAd_Create(false, null, null);
                if (hasRewarded)
                    rewardedGoogleAd_Create(false, null, null, null);
                if (hasNative)
                    nativeGoogleAd_Create(null);
            }
        });
    }

    /**
     * Builds or reuses the banner view, installs its listener, chooses the ad unit id and size,
     * and starts a load. Because the view is reused when it exists, a second call sets a new
     * listener and loads again on that same view.
     */
    private void bannerGoogleAd_Create() {
        if (mBannerGoogleAdView == null)
            mBannerGoogleAdView = new AdView(context);

        mBannerGoogleAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests a fresh banner once the user returns from an opened ad, so the slot
                // refreshes with a new ad.
                mBannerGoogleAdView.loadAd(getAdRequest());
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The field is cleared after a failed load. A later show call then takes the
                // deferred path and loads a new banner.
                mBannerGoogleAdView = null;
                Log.e(TAG, "AdMob Banner AdFailedToLoad " + loadAdError.toString());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The null checks matter because a show request may not have set a container, and
                // a failed load in between may have cleared the view.
                if (bannerShowRequestGot && container!=null && mBannerGoogleAdView!=null) {
                    container.addView(mBannerGoogleAdView);
                    bannerShowRequestGot = false;
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

        // In a release build the production id is always used. In a debug build the production id
        // is used unless forceProdKeyInDebug is false.
        String adUnitId = "";
        if (BuildConfig.DEBUG) {
            adUnitId = BANNER_ADUNIT_PROD;
            if (!forceProdKeyInDebug) // forcing always to use prod
                adUnitId = BANNER_ADUNIT_TEST;
        }
        else
            adUnitId = BANNER_ADUNIT_PROD;
        mBannerGoogleAdView.setAdUnitId(adUnitId);
        AdRequest adRequest = getAdRequest();

        // A fully transparent background, with the colour written as ARGB with alpha 0, so the
        // container shows through before an ad fills the slot.
        mBannerGoogleAdView.setBackgroundColor(0x00000000);
        // Adaptive banners take the full screen width in dp, as computed by getAdaptiveAdSize,
        // while the fixed size uses the standard banner dimensions.
        if (useAdaptiveBanners)
            mBannerGoogleAdView.setAdSize(getAdaptiveAdSize());
        else
            mBannerGoogleAdView.setAdSize(AdSize.BANNER);
        mBannerGoogleAdView.loadAd(adRequest);
    }
    /**
     * If the banner exists it is attached at once, loaded or not. Otherwise the container is
     * remembered, a banner is loaded, and the view is added on the next successful load.
     */
    public void bannerGoogleAd_Show(RelativeLayout container) {
        // When the view exists, it is added whether or not its load has finished. The banner
        // listener then does not add it again, because bannerShowRequestGot stays false on this
        // path.
        if (mBannerGoogleAdView!=null)
            container.addView(mBannerGoogleAdView);
        else {
            Log.w(TAG, "AdMob Banner show request but is not cached, will be shown as soon as loaded");
            // Only the most recent container is remembered, so if two requests arrive before the
            // load completes, the banner is attached to the later container.
            bannerShowRequestGot = true;
            this.container = container;
            if (hasBanner)
                bannerGoogleAd_Create();
        }
    }
    /**
     * Detaches the banner from the given container but keeps the view, so a later show can attach
     * the same banner again without reloading it.
     */
    public void bannerGoogleAd_Hide(RelativeLayout container) {
        if (mBannerGoogleAdView!=null)
            container.removeView(mBannerGoogleAdView);
    }

    /**
     * Builds a new request for every load. The integer setting "privacyConsensoAds" defaults to 0,
     * which gives a plain personalized request, and any other value produces a non-personalized
     * request.
     */
    private AdRequest getAdRequest() {
        AdRequest adRequest = null;
        boolean personalizedAd = (appSettings.getset_integer(context,"privacyConsensoAds",0,false,0)==0);
        if (personalizedAd) {
            adRequest = new AdRequest.Builder().build();
        }
        else {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is the AdMob network-extras flag that asks for
            // non-personalized ads, and it is attached through the AdMob adapter bundle.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return adRequest;
    }
    /**
     * Computes the screen width in density-independent pixels and asks the SDK for an anchored
     * adaptive banner size for the current orientation.
     */
    private AdSize getAdaptiveAdSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts physical pixels to dp, truncating the result. For example, 1080 px at density
        // 2.75 gives 392.7, which becomes 392 dp.
        int adWidth = (int)(outMetrics.widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,adWidth);
    }

    /**
     * Serves both preloading and show-on-demand. If an interstitial is already cached, the
     * callback is attached and the ad is shown at once without loading; otherwise a load starts
     * and the same attach-and-show steps run in onAdLoaded.
     */
    private void interstitialGoogleAd_Create(boolean alsoShow, Activity activity, FullScreenContentCallback callBackFullScreen, AdMobInterstitialListener listener) {
        if (mInterstitialAd != null) {
            if (callBackFullScreen != null)
                mInterstitialAd.setFullScreenContentCallback(callBackFullScreen);
            if (alsoShow && activity != null)
                mInterstitialAd.show(activity);
            return;
        }
        AdRequest adRequest = getAdRequest();
        String adUnitId = "";
        if (BuildConfig.DEBUG) {
            adUnitId = INTERSTITIAL_ADUNIT_PROD;
            if (!forceProdKeyInDebug) // forcing always to use prod in debug mode
                adUnitId = INTERSTITIAL_ADUNIT_TEST;
        }
        else {
            adUnitId = INTERSTITIAL_ADUNIT_PROD;
        }
        // Both branches of the callback capture the caller's arguments, so a show request made
        // before loading finished is completed, or reported as failed, once the load resolves.
        InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                if (callBackFullScreen != null)
                    mInterstitialAd.setFullScreenContentCallback(callBackFullScreen);
                if (alsoShow && activity != null)
                    mInterstitialAd.show(activity);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                Log.e(TAG, "AdMob Interstitial AdFailedToLoad " + loadAdError.toString());
                // The listener is told of a load failure only for show requests, because preloads
                // pass a null listener and alsoShow set to false.
                if (alsoShow && listener != null)
                    listener.failedToShow();
            }
        };
        InterstitialAd.load(context, adUnitId, adRequest, interstitialAdLoadCallback);
    }
    /**
     * Callbacks to the host: closedInterstitial after the user dismisses the ad, and failedToShow
     * when the ad could not be loaded or displayed.
     */
    public interface AdMobInterstitialListener {
        void closedInterstitial();
        void failedToShow();
    }
    /**
     * Builds a full-screen callback for this request. It then shows the cached ad, or loads one
     * and shows it when it arrives.
     */
    public void interstitialGoogleAd_Show(Activity activity, AdMobInterstitialListener listener) {
        FullScreenContentCallback interstitialFullScreenCallBack = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The field may already be null from onAdShowedFullScreenContent. Reloading here
                // with no show flag keeps an interstitial ready for the next request.
                mInterstitialAd = null;
                interstitialGoogleAd_Create(false, null, null, null);
                if (listener != null)
                    listener.closedInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e(TAG, "AdMob Interstitial AdFailedToShow " + adError.toString());
                mInterstitialAd = null;
                if (listener != null)
                    listener.failedToShow();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Clearing the field the moment the ad is shown means a second show request made
                // during display loads a new ad instead of reusing this one.
                mInterstitialAd = null;
            }
        };

        // The callback is attached before show so that dismissal and failure events from this
        // display reach this request's listener.
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(interstitialFullScreenCallBack);
            mInterstitialAd.show(activity);
        }
        else {
            Log.w(TAG, "AdMob Interstitial show request but is not cached, will be loaded now");
            interstitialGoogleAd_Create(true, activity, interstitialFullScreenCallBack, listener);
        }
    }

    /**
     * Shared by rewarded and rewarded interstitial ads: earnedReward is called from the SDK's
     * reward callback, and failedToShow is called on load or display failure.
     */
    public interface AdMobRewardedListener {
        void earnedReward();
        void failedToShow();
    }
    /**
     * With an ad cached, it is shown only when both alsoShow and listener are set, and the call
     * returns without loading. Otherwise a load starts, and the full-screen callback is installed
     * on the newly loaded ad.
     */
    public void rewardedInterstitialGoogleAd_Create(boolean alsoShow, Activity activity, AdMobRewardedListener listener) {
        if (mRewardedInterstitialAd!=null) {
            // Unlike the other formats, this check tests the listener and not the activity, so a
            // caller must pass a listener to get the cached ad shown.
            if (alsoShow && listener!=null) {
                mRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        listener.earnedReward();
                    }
                });
            }
            return;
        }
        AdRequest adRequest = getAdRequest();
        String adUnitId = "";
        if (BuildConfig.DEBUG) {
            if (forceProdKeyInDebug)
                adUnitId = REWINTERSTITIAL_ADUNIT_PROD;
            else
                adUnitId = REWINTERSTITIAL_ADUNIT_TEST;
        }
        else {
            adUnitId = REWINTERSTITIAL_ADUNIT_PROD;
        }
        RewardedInterstitialAdLoadCallback rewardedInterstitialAdLoadCallback = new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                mRewardedInterstitialAd = rewardedInterstitialAd;
                // The load result is shown whenever a listener was given, whatever alsoShow is,
                // through the show method, which finds the field already set.
                if (listener != null)
                    rewardedInterstitialGoogleAd_Show(activity, listener);
                // The callback captures the listener from this load call. Later displays of the
                // same ad therefore report failures to that listener, which is null for the init
                // preload.
                mRewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        rewardedInterstitialGoogleAd_Create(false, null, null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(TAG, "AdMob RewardedInterstitial FailedToShow " + adError.toString());
                        // The failed ad is dropped, so the next show request loads a new one.
                        mRewardedInterstitialAd = null;
                        if (listener != null)
                            listener.failedToShow();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        mRewardedInterstitialAd = null;
                    }
                });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No listener is told of a load failure here, so a caller waiting on a show gets
                // no callback.
                mRewardedInterstitialAd = null;
                Log.e(TAG, "AdMob RewardedInterstitial FailedToLoad " + loadAdError.toString());
            }
        };
        RewardedInterstitialAd.load(context, adUnitId, adRequest, rewardedInterstitialAdLoadCallback);
    }
    /**
     * True when a rewarded interstitial is loaded and not yet shown, which lets the caller offer
     * the reward only when an ad is ready.
     */
    public boolean rewardedInterstitialGoogleAd_IsPreloaded() {
        return mRewardedInterstitialAd!=null;
    }
    /**
     * Shows the cached ad with a reward hook that calls the listener. With nothing cached, it
     * starts a load with alsoShow set, and the load callback then calls this method again with the
     * ad in place.
     */
    private void rewardedInterstitialGoogleAd_Show(Activity activity, AdMobRewardedListener listener) {
        if (mRewardedInterstitialAd!=null)
            mRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    listener.earnedReward();
                }
            });
        else {
            Log.w(TAG, "AdMob RewardedInterstitial show request but is not cached, will be loaded now");
            rewardedInterstitialGoogleAd_Create(true, activity,listener);
        }
    }

    /**
     * Follows the same pattern as the interstitial create method: reuse and optionally show the
     * cached ad, or else load one, then attach the given callback and show on arrival if
     * requested.
     */
    public void rewardedGoogleAd_Create(boolean alsoShow, Activity activity, FullScreenContentCallback callBackFullScreen, AdMobRewardedListener listener) {
        if (mRewardedAd != null) {
            if (callBackFullScreen != null)
                mRewardedAd.setFullScreenContentCallback(callBackFullScreen);
            if (alsoShow && activity != null)
                mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        if (listener!=null)
                            listener.earnedReward();
                    }
                });
            return;
        }
        // The request and ad unit id are needed only on the load path, because a cached ad returns
        // earlier.
        AdRequest adRequest = getAdRequest();
        String adUnitId = "";
        if (BuildConfig.DEBUG) {
            if (forceProdKeyInDebug)
                adUnitId = REWARDED_ADUNIT_PROD;
            else
                adUnitId = REWARDED_ADUNIT_TEST;
        }
        else {
            adUnitId = REWARDED_ADUNIT_PROD;
        }
        RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                if (callBackFullScreen != null)
                    mRewardedAd.setFullScreenContentCallback(callBackFullScreen);
                if (alsoShow && activity != null)
                    mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            if (listener!=null)
                                listener.earnedReward();
                        }
                    });
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedAd = null;
                Log.e(TAG, "AdMob Rewarded FailedToLoad " + loadAdError.toString());
                // A failed load is reported only for show requests, since preloads pass alsoShow
                // as false and a null listener.
                if (alsoShow && listener != null)
                    listener.failedToShow();
            }
        };
        RewardedAd.load(context, adUnitId, adRequest, rewardedAdLoadCallback);
    }
    /**
     * True when a rewarded ad is loaded and still unshown.
     */
    public boolean rewardedGoogleAd_IsPreloaded() {
        return mRewardedAd!=null;
    }
    /**
     * The full-screen callback reloads a rewarded ad after dismissal and reports display failures
     * to this request's listener. The show itself happens now or after a load.
     */
    public void rewardedGoogleAd_Show(Activity activity, AdMobRewardedListener listener) {
        FullScreenContentCallback rewardedFullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the field and then calling create with no show flag starts a fresh
                // preload, because create loads only when the field is null.
                mRewardedAd = null;
                rewardedGoogleAd_Create(false, null, null, null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.e(TAG, "AdMob Rewarded FailedToShow " + adError.toString());
                mRewardedAd = null;
                if (listener != null)
                    listener.failedToShow();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                mRewardedAd = null;
            }
        };

        // The callback is set before show so that the events from this display reach this
        // request's listener and trigger the reload.
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(rewardedFullScreenContentCallback);
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    listener.earnedReward();
                }
            });
        }
        else {
            Log.w(TAG, "AdMob Rewarded show request but is not cached, will be loaded now");
            rewardedGoogleAd_Create(true, activity, rewardedFullScreenContentCallback, listener);
        }
    }

    /**
     * Pairs a loaded native ad with the template view displaying it. A null view marks an unbound
     * spare, and both fields are nulled before an entry is removed.
     */
    private static class NativeAdInfo {
        NativeAd nativeAd;
        TemplateView tView;
        public NativeAdInfo(NativeAd nativeAd, TemplateView tView) {
            this.nativeAd = nativeAd;
            this.tView = tView;
        }
    }
    /**
     * Loads one native ad for the given template view, or loads an unbound spare when the view is
     * null. Each impression triggers another spare load, so a ready ad is normally waiting for the
     * next view.
     */
    private void nativeGoogleAd_Create(TemplateView tView) {
        String adUnitId = "";
        if (BuildConfig.DEBUG) {
            if (forceProdKeyInDebug)
                adUnitId = NATIVE_ADUNIT_PROD;
            else
                adUnitId = NATIVE_ADUNIT_TEST;
        }
        else {
            adUnitId = NATIVE_ADUNIT_PROD;
        }
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Every loaded ad is recorded, including spares, so nativeGoogleAd_Show
                        // can find a spare later and onDestroy can destroy it.
                        mNativeAd.add(new NativeAdInfo(nativeAd, tView));
                        // A spare has no view to fill, so it stays in the list until a show call
                        // binds it.
                        if (tView == null)
                            return;
                        tView.setNativeAd(nativeAd);
                        tView.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG, "AdMob native AdFailedToLoad " + loadAdError.toString());
                        // The view is hidden on failure so an empty template takes no space. A
                        // failed spare load changes nothing visible.
                        if (tView == null)
                            return;
                        tView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        nativeGoogleAd_Create(null); // Reload the ad, so is ready for the next view
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();
        adLoader.loadAd(getAdRequest());
    }
    /**
     * Fills the given template view in three steps: it handles an ad already bound to a view with
     * the same id, then binds an unbound spare, and otherwise loads a new ad directly for this
     * view.
     */
    public void nativeGoogleAd_Show(TemplateView tView) {
        // Views are matched by id, so a recreated view with the same id counts as the same slot.
        for(NativeAdInfo info : mNativeAd) {
            if (info.nativeAd!=null && info.tView!=null && info.tView.getId()==tView.getId()) {
                if (!noReuse) {
                    info.tView = tView;
                    info.tView.setNativeAd(info.nativeAd);
                    return;
                }
                else {
                    // With noReuse set, the old ad is destroyed and removed, so the slot never
                    // shows the same ad twice and instead takes a spare or a new load.
                    info.nativeAd.destroy();
                    info.nativeAd = null;
                    info.tView = null;
                    mNativeAd.remove(info);
                }
                // Leaving the loop right after the removal avoids continuing to iterate a list
                // that has just been changed, which would raise ConcurrentModificationException.
                break;
            }
        }
        // Takes the first preloaded spare. Binding it here consumes it, and its impression then
        // triggers loading of the next spare.
        for(NativeAdInfo info : mNativeAd) {
            if (info.nativeAd!=null && info.tView==null) {
                info.tView = tView;
                info.tView.setNativeAd(info.nativeAd);
                return;
            }
        }
        // When no spare exists, the ad loads straight into this view, which is shown on success
        // and hidden on failure.
        nativeGoogleAd_Create(tView);
    }

    /**
     * Destroys every native ad still held, and the banner view. The native list itself is not
     * cleared.
     */
    public void onDestroy() {
        for(NativeAdInfo info : mNativeAd) {
            if (info.nativeAd!=null)
                info.nativeAd.destroy();
        }
        if (mBannerGoogleAdView!=null) {
            mBannerGoogleAdView.destroy();
            mBannerGoogleAdView = null;
        }
    }

    /**
     * Forwards the pause to the banner view, if one exists, so the banner stops its activity while
     * the host is paused.
     */
    public void onPause() {
        if (mBannerGoogleAdView!=null)
            mBannerGoogleAdView.pause();
    }

    /**
     * Forwards the resume to the banner view, if one exists, restarting what onPause stopped.
     */
    public void onResume() {
        if (mBannerGoogleAdView!=null)
            mBannerGoogleAdView.resume();
    }
}
