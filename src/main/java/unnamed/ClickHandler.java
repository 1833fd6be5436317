/*
 * Retry action: hides the error view, shows the progress bar and reloads the URL kept in
 * lastHttpUrl. NetworkWatcher also triggers it through performClick.
 */
package unnamed;

import android.view.View;

import in.welbefen.employee.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    private final MainActivity activity;

    public ClickHandler(final int kind, final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        this.activity.binding.errorView.setVisibility(View.GONE);
        this.activity.binding.progressBar.setVisibility(View.VISIBLE);
        this.activity.binding.webView.loadUrl(this.activity.lastHttpUrl);
    }
}
