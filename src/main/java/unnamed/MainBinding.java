package unnamed;

import android.view.View;

public final class MainBinding {
    public final View retryButton;
    public final View errorView;
    public final View progressBar;
    public final View swipeRefresh;
    public final View webView;

    public MainBinding(final View rootView, final View retryButton, final View errorView, final View progressBar, final View swipeRefresh, final View webView) {
        this.retryButton = retryButton;
        this.errorView = errorView;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.webView = webView;
    }
}
