/* Stand-in for the Facebook SDK, an ad and sign-in service: the served SDK throws without the app id
 * that the repository does not have. It keeps the switches MathBot sets and logs locally. */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {
    private static final List<String> testDevices = new ArrayList<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
