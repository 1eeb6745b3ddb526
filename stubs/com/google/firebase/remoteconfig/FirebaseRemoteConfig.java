/* Stand-in for Firebase Remote Config: the served SDK only starts with the maker's Firebase project
 * values, and its server cannot be reached here, so fetchAndActivate fails and nothing is fetched. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("remote config server unreachable"));
    }

    /** Nothing is ever fetched, so every key has the static default. */
    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }
}
