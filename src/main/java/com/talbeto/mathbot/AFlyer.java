/*
 * Wraps the AppsFlyer SDK so that attribution, purchase validation and level events follow a
 * consent mode. The constructor initialises the SDK, then applies the initial mode through
 * startandstopAppsFlyer. Mode 0 starts tracking, and any other mode stops it. The asynchronous
 * start callback and the purchase method share the apflIsStarted and apflModo fields. Purchases
 * are handed to AppsFlyer for validation only while tracking has started.
 */
package com.talbeto.mathbot;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;

public class AFlyer {
    private static final String TAG = "com.talbeto.mathbot.lyts";

    private static final String APFL_APP_KEY = "YOUR_APPSFLYER_DEV_KEY"; // Enter your App's AppsFlyer Developer Key (https://www.appsflyer.com/)
    private static final boolean APFL_MODE_HASHING = false;
    /**
     * Goes true only in the start-success callback and false on stop, so it lags behind a start
     * request until the SDK answers.
     */
    private boolean apflIsStarted = false;
    /**
     * Holds the last requested mode. The start callback reads it later, so a nonzero mode set
     * while a start is pending still wins.
     */
    private int apflModo;
    private static final int APFL_MODE_ATTRIBUTION_GDPR = 2;
    private static final boolean APFL_MODE_PURCHASE_VERIFY = true;

    private final Context context;
    private final AppsFlyerRequestListener apflRequestListener;

    /**
     * Calls init before the first start or stop, because startandstopAppsFlyer runs at the end of
     * this constructor.
     */
    public AFlyer(Context context_arg, int modo) {
        this.context = context_arg;
        apflRequestListener = new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // The started flag is set only once the SDK reports success. If consent was
                // withdrawn while the start was pending, the SDK is stopped instead.
                if (apflModo != 0) {
                    AppsFlyerLib.getInstance().stop(true, context);
                    return;
                }
                apflIsStarted = true;
                appSettings.getset_integer(context, "privacyConsensoDatiFirstTime", 0, true, 1); // in ogni caso metto a 1 questa variabile
                // These settings are applied again on every successful start, not once at
                // construction.
                AppsFlyerLib.getInstance().anonymizeUser(false);
                AppsFlyerLib.getInstance().enableLocationCollection(false);
                AppsFlyerLib.getInstance().setCollectOaid(true);
            }

            @Override
            public void onError(int i, String s) {
            }
        };

        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {

                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String key: attributionData.keySet()) {
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };
        AppsFlyerLib.getInstance().init(APFL_APP_KEY, conversionDataListener, context);

        //effettua le varie attività
        startandstopAppsFlyer(modo);
    }

    /**
     * Example: passing 0 and then 1 before the SDK answers finds the flag still false here, so
     * nothing stops yet. The callback then sees apflModo 1 and stops the SDK.
     */
    public void startandstopAppsFlyer(int modo) {
        apflModo = modo;

        if (modo==0) {
            AppsFlyerLib.getInstance().start(context, APFL_APP_KEY, apflRequestListener);
        } else {
            if (apflIsStarted) {
                AppsFlyerLib.getInstance().stop(true, context);
                apflIsStarted = false;
            }
        }
    }

    /**
     * Returns false when the purchase went to AppsFlyer, where acknowledgement waits for
     * validation. It returns true when tracking is not started and nothing was sent.
     */
    public boolean verifyAndLogPurchase(String import_PUBLIC_KEY, final GPlayStore gPlay, final Purchase purchase, SkuDetails skuDetails, HashMap<String, String> moreParams) {

        if (apflIsStarted) {
            AppsFlyerLib.getInstance().validateAndLogInAppPurchase(context,
                    import_PUBLIC_KEY,
                    purchase.getSignature(),
                    purchase.getOriginalJson(),
                    skuDetails.getPrice(),
                    skuDetails.getPriceCurrencyCode(),
                    moreParams);

            // The listener is registered after the validation request. On success it asks
            // GPlayStore to acknowledge or consume using the purchase's SKUs and token. On failure
            // it does nothing.
            AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
                public void onValidateInApp() {
                    gPlay.requestAknowledgeOrConsume(purchase.getSkus(), purchase.getPurchaseToken());
                }

                public void onValidateInAppFailure(String error) {
                }
            });

            return false;

        } else {
            return true;
        }
    }

    /**
     * Logs the event without checking apflIsStarted, passing the level number under the af_level
     * key.
     */
    public void logEvent_levelAchievement(int numero) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_level", numero);
        AppsFlyerLib.getInstance().logEvent(context, "af_level_achieved", eventValue);
    }
}
