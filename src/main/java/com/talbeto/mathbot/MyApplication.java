package com.talbeto.mathbot;

import android.app.Activity;
import android.app.Application;
import android.widget.RelativeLayout;

import com.android.billingclient.api.SkuDetails;
import com.google.android.ads.nativetemplates.TemplateView;

/**
 * Starts the ad, analytics and attribution services with the stored data consent, and hands the
 * screens' ad calls to AMob.
 */
public class MyApplication extends Application {
    private static final String TAG = "com.talbeto.mathbot.ads";

    private AMob aMob;
    private FBook fBook;
    private GFire gFire;
    private AFlyer aFlyer;

    @Override
    public void onCreate() {
        super.onCreate();
        // 0 means consent given; nothing stored means no consent.
        int consensoDati = appSettings.getset_integer(this, "privacyConsensoDati", 1, false, 0);

        // The ad unit ids come from the ad account and are not in the repository: an empty id turns
        // that format off, while the interstitial and native shows still ask for an ad.
        aMob = new AMob(this, TAG, true, "", "", "", "", "");
        fBook = new FBook(this, consensoDati);
        gFire = new GFire(this, consensoDati);
        aFlyer = new AFlyer(this, consensoDati);
    }

    /**
     * Applies a changed data consent (0 = yes) to every service that depends on it.
     */
    public void applicaConsensoDati(int consensoDati) {
        gFire.startandstopFirebase(consensoDati);
        fBook.startandstopFacebook(consensoDati);
        aFlyer.startandstopAppsFlyer(consensoDati);
    }

    public void bannerGoogleAd_Show(RelativeLayout container) {
        aMob.bannerGoogleAd_Show(container);
    }

    public void bannerGoogleAd_Hide(RelativeLayout container) {
        aMob.bannerGoogleAd_Hide(container);
    }

    public void bannerGoogleAd_Pause() {
        aMob.onPause();
    }

    public void bannerGoogleAd_Resume() {
        aMob.onResume();
    }

    public void interstitialGoogleAd_Show(Activity activity, AMob.AdMobInterstitialListener listener) {
        aMob.interstitialGoogleAd_Show(activity, listener);
    }

    public void nativeGoogleAd_Show(TemplateView template) {
        aMob.nativeGoogleAd_Show(template);
    }

    public void nativeGoogleAd_onDestroy() {
        aMob.onDestroy();
    }

    public void logManuallyPurchaseFacebook(SkuDetails skuDetails) {
        fBook.logPurchaseManually(skuDetails);
    }
}
