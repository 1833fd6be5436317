/*
 * Decides what back does, in this order: leave fullscreen video, step back in WebView history, or
 * finish the activity.
 */
package unnamed;

import android.webkit.WebView;

import in.welbefen.employee.MainActivity;

public final class BackCallback implements Runnable {
    private final MainActivity activity;

    public BackCallback(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final WebView webView = this.activity.binding.webView;
        if (this.activity.fullscreen) {
            // Going through the chrome client runs its restore of UI flags, orientation and the
            // fullscreen flag.
            webView.getWebChromeClient().onHideCustomView();
        }
        else if (webView.canGoBack()) {
            webView.goBack();
        }
        else {
            this.activity.finish();
        }
    }
}
