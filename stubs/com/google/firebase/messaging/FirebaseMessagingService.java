/* Stand-in for Firebase Cloud Messaging: the served SDK only starts with the maker's Firebase project
 * values, and its server cannot be reached here, so getToken fails and deleteToken completes. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The host delivers messages and tokens through these two methods. */
public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {}

    public void onNewToken(String token) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
