// Stand-in for Firebase Remote Config (not served by Maven Central): the active values are those of the app's
// settings file assets/remote_config.json, a JSON object of string values.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Context context;
    private Map<String, String> values = new HashMap<>();

    FirebaseRemoteConfig(Context context) {
        this.context = context;
        fetchAndActivate();
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    /** Reads the settings file and makes its values the active ones; the task fails if it can't be read. */
    public Task<Boolean> fetchAndActivate() {
        try (Reader reader = new InputStreamReader(context.getAssets().open("remote_config.json"), StandardCharsets.UTF_8)) {
            values = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
            return Tasks.forResult(true);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The active value of the key, or "" when it has none. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** The shrinker-renamed fetchAndActivate. */
    public Task<Boolean> a() {
        return fetchAndActivate();
    }

    /** The shrinker-renamed getString. */
    public String b(String key) {
        return getString(key);
    }
}
