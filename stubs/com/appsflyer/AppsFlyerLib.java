/* Stand-in for the AppsFlyer SDK: no served version has the API MathBot calls, and there is no
 * attribution server here, so start reports onError. Only the members MathBot calls. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

/**
 * A singleton that stores the flags it is given but sends nothing: unlike AppsFlyer, which
 * contacts its server, start always calls onError(-1), validation reports failure to any
 * registered listener, and logEvent only writes to Logcat.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;
    private boolean anonymizeUser;
    private boolean locationCollection;
    private boolean collectOaid;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        listener.onError(-1, "no attribution server");
    }

    public void stop(boolean shouldStop, Context context) {
        Log.d(TAG, "stop " + shouldStop);
    }

    public void anonymizeUser(boolean anonymize) {
        anonymizeUser = anonymize;
    }

    public void enableLocationCollection(boolean enable) {
        locationCollection = enable;
    }

    public void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        if (validatorListener != null) validatorListener.onValidateInAppFailure("no attribution server");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, eventName + " " + eventValues);
    }
}
