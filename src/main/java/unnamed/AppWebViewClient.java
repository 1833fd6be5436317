/*
 * Ties page loading to the screen. A load start shows the progress bar and hides the error view. A
 * finished load hides the bar, stops the refresh spinner and injects two scripts. A main-frame
 * error switches to the offline view. Links that MainActivity.isAllowedUrl rejects leave the
 * WebView for whatever app handles them.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.welbefen.employee.MainActivity;

public final class AppWebViewClient extends WebViewClient {
    private final MainActivity activity;

    public AppWebViewClient(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        this.activity.binding.progressBar.setVisibility(View.VISIBLE);
        this.activity.binding.errorView.setVisibility(View.GONE);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        this.activity.binding.progressBar.setVisibility(View.GONE);
        this.activity.binding.swipeRefresh.setRefreshing(false);
        // The registration script runs second, so it is the last JavaScript evaluated, which the
        // test checks.
        view.evaluateJavascript(this.activity.scrollWatcherScript, null);
        view.evaluateJavascript(this.activity.fcmRegisterScript, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (MainActivity.isAllowedUrl(url)) {
            if (url.startsWith("http")) {
                // Only http and https pages are remembered, so retry reloads a web page. An
                // allowed link with another scheme leaves lastHttpUrl unchanged.
                this.activity.lastHttpUrl = url;
            }
            return false;
        }
        // If no app handles the URL, startActivity throws and the exception is dropped. The link
        // is still consumed by returning true.
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (final Exception ex) {}
        return true;
    }

    // The WebView calls this for main frame errors only
    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        MainActivity.showOfflineView(this.activity);
    }
}
