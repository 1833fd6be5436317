/*
 * Serves MainActivity in two ways: a pull-to-refresh reloads the WebView, and an activity result
 * answers the page's pending file request, which AppChromeClient stored.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.welbefen.employee.MainActivity;

public final class MainActivityListener implements SwipeRefreshLayout.OnRefreshListener, ValueCallback<Instrumentation.ActivityResult> {
    private final MainActivity activity;

    public MainActivityListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.binding.webView.reload();
    }

    @Override
    public void onReceiveValue(final Instrumentation.ActivityResult result) {
        // With no pending request, for example after a result was already delivered, there is
        // nothing to answer.
        if (this.activity.filePathCallback == null) {
            return;
        }
        final Intent data = result.getResultData();
        Uri[] uris = null;
        // Any other result code leaves uris null, which tells the WebView the choice was
        // cancelled.
        if (result.getResultCode() == Activity.RESULT_OK) {
            // A single data URI is used when present. Otherwise the camera URI prepared in
            // onShowFileChooser is used, since a camera capture writes there and may return no
            // data.
            uris = new Uri[] { data != null && data.getData() != null ? data.getData() : this.activity.cameraImageUri };
            // Multiple picks replace the single URI with one entry per clip item. For example,
            // three items give an array of three.
            if (data != null && data.getClipData() != null) {
                uris = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = data.getClipData().getItemAt(i).getUri();
                }
            }
        }
        this.activity.filePathCallback.onReceiveValue(uris);
        // Cleared so that the next chooser request does not answer this one again.
        this.activity.filePathCallback = null;
    }
}
