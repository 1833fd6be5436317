/*
 * Holds the main screen's views: the WebView inside its refresh layout, the progress bar, and the
 * error view with its retry button. AppWebViewClient, ClickHandler and NetworkWatcher switch
 * between the loading and error states through these fields.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import in.welbefen.employee.WebViewSwipeRefreshLayout;

public final class MainBinding {
    public final Button retryButton;
    public final LinearLayout errorView;
    public final ProgressBar progressBar;
    public final WebViewSwipeRefreshLayout swipeRefresh;
    public final WebView webView;

    public MainBinding(final View rootView, final Button retryButton, final LinearLayout errorView, final ProgressBar progressBar, final WebViewSwipeRefreshLayout swipeRefresh, final WebView webView) {
        this.retryButton = retryButton;
        this.errorView = errorView;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }
}
