/*
 * Enables pull-to-refresh only while the WebView's own scroll offset is zero, rechecked on every
 * scroll change in the view tree.
 */
package unnamed;

import android.view.ViewTreeObserver;

import in.welbefen.employee.MainActivity;

public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final MainActivity activity;

    public ScrollListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        this.activity.binding.swipeRefresh.setEnabled(this.activity.binding.webView.getScrollY() == 0);
    }
}
