/*
 * Asks the portal for its latest build. Only when the answered version_code is higher than the
 * running one does it show a dialog whose Update button opens apk_url.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.net.URL;

import in.welbefen.employee.MainActivity;

// The portal answers {"version_code": n, "apk_url": "..."}
public final class UpdateCheckTask implements Runnable {
    private final String url;
    private final int versionCode;
    private final MainActivity activity;

    public UpdateCheckTask(final String url, final int versionCode, final MainActivity activity) {
        this.url = url;
        this.versionCode = versionCode;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // This is a blocking network read, so it must run off the UI thread. Any network or
            // JSON failure is dropped, and no dialog appears.
            final JSONObject answer = new JSONObject(new String(new URL(this.url).openStream().readAllBytes(), Encodings.DEFAULT));
            // An equal code counts as current. With versionCode 10, an answer of 10 returns here,
            // while 11 offers the update.
            if (answer.getInt("version_code") <= this.versionCode) {
                return;
            }
            final Uri apk = Uri.parse(answer.getString("apk_url"));
            // The dialog has to be built and shown on the UI thread.
            this.activity.runOnUiThread(() -> new AlertDialog.Builder(this.activity)
                .setTitle("Update available")
                .setPositiveButton("Update", (dialog, which) -> this.activity.startActivity(new Intent(Intent.ACTION_VIEW, apk)))
                .show());
        }
        catch (final Exception ex) {}
    }
}
