/*
 * Receives the push token, keeps it on the activity for AppBridge, and stores it as fcm_token in
 * the given preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.webkit.ValueCallback;

import in.welbefen.employee.MainActivity;

public final class PrefsCallback implements ValueCallback<String> {
    private final MainActivity activity;
    private final SharedPreferences prefs;

    public PrefsCallback(final MainActivity activity, final int kind, final SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onReceiveValue(final String token) {
        this.activity.fcmToken = token;
        // apply writes asynchronously, so the in-memory token is current before the disk copy is.
        this.prefs.edit().putString("fcm_token", token).apply();
    }
}
