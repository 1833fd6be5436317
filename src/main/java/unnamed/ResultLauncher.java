/*
 * Starts a request with the code BaseActivity assigned, so the answer comes back to the matching
 * callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class ResultLauncher {
    private final Activity activity;
    private final int requestCode;
    private final ResultContract contract;

    public ResultLauncher(final Activity activity, final int requestCode, final ResultContract contract) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
    }

    public void launch(final Object input) {
        // Kind 1 expects the input to be a permission name. Any other kind expects an Intent, and
        // the cast throws otherwise.
        if (this.contract.kind == 1) {
            this.activity.requestPermissions(new String[] { (String) input }, this.requestCode);
        }
        else {
            this.activity.startActivityForResult((Intent) input, this.requestCode);
        }
    }
}
