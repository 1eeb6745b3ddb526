/* Stand-in for Google Mobile Ads, an ad service that no registry serves whole. Without a network
 * every load fails with a no-fill error through its callback. Only the members MathBot calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
    public void onAdImpression() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
