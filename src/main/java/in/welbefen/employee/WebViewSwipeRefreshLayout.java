/*
 * Pull-to-refresh container that counts a WebView scrolled below its top as scrollable, so the
 * pull gesture refreshes only at the page top.
 */
package in.welbefen.employee;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {
    private WebView webView;

    public WebViewSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebView(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean canChildScrollUp() {
        // If either check reports scrollable, the refresh is blocked. setWebView must run first,
        // because a null webView throws here.
        return this.webView.getScrollY() > 0 || super.canChildScrollUp();
    }
}
