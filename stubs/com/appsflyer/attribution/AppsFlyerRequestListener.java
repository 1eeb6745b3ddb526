/* Stand-in for the AppsFlyer SDK: no served version has the API MathBot calls, and there is no
 * attribution server here, so start reports onError. Only the members MathBot calls. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();
    void onError(int code, String description);
}
