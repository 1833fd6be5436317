/*
 * Lock screen whose only view is the PIN field. unlock compares the typed PIN with the stored
 * hash. On a match it records the unlock time and finishes; otherwise it shows a Wrong PIN toast
 * and stays open.
 */
package in.welbefen.employee;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;

// The PIN is entered with the keyboard's Done; pin_hash is the SHA-256 of the PIN in lowercase hex
public final class AppLockActivity extends Activity {
    public EditText pinInput;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.pinInput = new EditText(this);
        this.pinInput.setHint("PIN");
        this.pinInput.setInputType(18);
        // unlock returns true on every path, so the editor action is consumed whether or not the
        // PIN matched.
        this.pinInput.setOnEditorActionListener((view, action, event) -> this.unlock());
        this.setContentView(this.pinInput);
    }

    private boolean unlock() {
        final SharedPreferences prefs = this.getSharedPreferences("welbefen_lock_emp", MODE_PRIVATE);
        final String pin = this.pinInput.getText().toString();
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"));
            // %064x keeps leading zeros, so a digest starting with byte 0x0a prints as 0a… rather
            // than a…. When no pin_hash is stored, equals(null) is false and every PIN is
            // rejected.
            if (String.format("%064x", new BigInteger(1, digest)).equals(prefs.getString("pin_hash", null))) {
                // commit writes synchronously, so the unlock time is saved before the screen
                // closes.
                prefs.edit().putLong("last_unlocked_at", System.currentTimeMillis()).commit();
                this.finish();
                return true;
            }
        }
        catch (final Exception ex) {}
        // Reached both for a mismatch and for any exception thrown while hashing.
        Toast.makeText(this, "Wrong PIN", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the lock screen is
        // still in place when the task returns.
        this.moveTaskToBack(true);
    }
}
