/* Stand-in for the AppsFlyer SDK: no served version has the API MathBot calls, and there is no
 * attribution server here, so start reports onError. Only the members MathBot calls. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);
    void onConversionDataFail(String errorMessage);
    void onAppOpenAttribution(Map<String, String> attributionData);
    void onAttributionFailure(String errorMessage);
}
