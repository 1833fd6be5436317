/*
 * Minimal result dispatcher. Each registered callback's list index is its request code.
 * onActivityResult and onRequestPermissionsResult look the callback up by that code and pass it
 * the answer.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    private final List<ValueCallback> callbacks = new ArrayList<>();
    private Runnable backCallback;

    public final ResultLauncher registerForResult(final ValueCallback callback, final ResultContract contract) {
        this.callbacks.add(callback);
        // Indexes start at 0 and follow registration order, so the first registration gets request
        // code 0.
        return new ResultLauncher(this, this.callbacks.size() - 1, contract);
    }

    public final BaseActivity backDispatcher() {
        return this;
    }

    public final void addCallback(final BaseActivity owner, final Runnable callback) {
        // Only one back callback is kept; a later call replaces the earlier one.
        this.backCallback = callback;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // requestCode must be one returned by registerForResult; the callback receives the result
        // code and data together.
        this.callbacks.get(requestCode).onReceiveValue(new Instrumentation.ActivityResult(resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // True only when at least one result came back and the first equals 0. An empty array, as
        // after a cancelled request, gives false.
        this.callbacks.get(requestCode).onReceiveValue(grantResults.length > 0 && grantResults[0] == 0);
    }

    @Override
    public void onBackPressed() {
        // addCallback must have run before the first back press, or backCallback is null.
        this.backCallback.run();
    }
}
