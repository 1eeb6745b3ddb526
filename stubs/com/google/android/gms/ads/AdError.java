/* Stand-in for Google Mobile Ads, an ad service that no registry serves whole. Without a network
 * every load fails with a no-fill error through its callback. Only the members MathBot calls. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + " }";
    }
}
