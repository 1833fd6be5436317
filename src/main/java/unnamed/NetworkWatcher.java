/*
 * Network callback that, once a network appears, retries the page if the error view is showing and
 * then unregisters itself.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;

import in.welbefen.employee.MainActivity;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    private final MainActivity activity;

    public NetworkWatcher(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvailable(final Network network) {
        // Network callbacks arrive off the UI thread, so all view work is posted to it.
        this.activity.runOnUiThread(() -> {
            if (this.activity.binding.errorView.getVisibility() == View.VISIBLE) {
                this.activity.binding.retryButton.performClick();
            }
            // A failure while unregistering is ignored, and the field is still cleared afterwards.
            try {
                ((ConnectivityManager) this.activity.getSystemService("connectivity")).unregisterNetworkCallback(this);
            }
            catch (final Exception ex) {}
            this.activity.networkCallback = null;
        });
    }
}
