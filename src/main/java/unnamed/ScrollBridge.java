/*
 * JavaScript entry point for the page's scroll state: pull-to-refresh is enabled only while the
 * page reports that it is at the top.
 */
package unnamed;

import android.webkit.JavascriptInterface;

import in.welbefen.employee.MainActivity;

public final class ScrollBridge {
    private final MainActivity activity;

    public ScrollBridge(final MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onScrollState(final boolean atTop) {
        // Bridge methods run on a WebView background thread, so the change is posted to the UI
        // thread.
        this.activity.runOnUiThread(() -> this.activity.binding.swipeRefresh.setEnabled(atTop));
    }
}
