/* Stand-in for the Facebook SDK, an ad and sign-in service: the served SDK throws without the app id
 * that the repository does not have. It keeps the switches MathBot sets and logs locally. */
package com.facebook;

public final class FacebookSdk {
    private static boolean fullyInitialized;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIDCollectionEnabled;

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }
}
