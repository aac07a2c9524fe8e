/*
 * Stand-in for Firebase Remote Config, which fetches from Google's servers. A fetch reads the
 * properties file named by the Java system property firebase.remoteConfig.file and activates its
 * values; it fails when the file is missing or unreadable. The task completes on the main looper
 * with true when the activated values changed.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private volatile Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Accepted; the stand-in fetches whenever asked.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Task<Void> task = new Task<>();
        task.complete(null, null);
        return task;
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Boolean> task = new Task<>();
        String file = System.getProperty("firebase.remoteConfig.file");
        if (file == null) {
            task.complete(null, new IOException("firebase.remoteConfig.file is not set"));
            return task;
        }
        Properties fetched = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            fetched.load(reader);
        } catch (IOException e) {
            task.complete(null, e);
            return task;
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        task.complete(changed, null);
        return task;
    }

    /**
     * "" for a key that has no value.
     */
    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
