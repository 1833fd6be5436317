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
        this.activity.binding.errorView.setVisibility(8);
        this.activity.binding.progressBar.setVisibility(0);
        this.activity.binding.webView.loadUrl(this.activity.lastHttpUrl);
    }
}
