/* Stand-in for Google Mobile Ads, an ad service that no registry serves whole. Without a network
 * every load fails with a no-fill error through its callback. Only the members MathBot calls. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError() {
        super(ERROR_CODE_NO_FILL, "No fill.");
    }
}
