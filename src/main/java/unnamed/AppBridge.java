/*
 * Exposes the activity's current fcmToken to page JavaScript; @JavascriptInterface makes the
 * method callable from script.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import in.welbefen.employee.MainActivity;

public final class AppBridge {
    private final MainActivity activity;

    public AppBridge(final MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getFcmToken() {
        return this.activity.fcmToken;
    }
}
