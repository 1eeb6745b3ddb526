/* Stand-in for Google Mobile Ads, an ad service that no registry serves whole. Without a network
 * every load fails with a no-fill error through its callback. Only the members MathBot calls. */
package com.google.ads.mediation.admob;

/** The key under which AdRequest.Builder keeps the AdMob network extras (npa). */
public class AdMobAdapter {
}
