package unnamed;

import android.util.Log;
import android.webkit.ValueCallback;

// kind 25: the push token fetch failed; kind 26: the answer to a permission request
public final class SimpleCallback implements ValueCallback<Object> {
    private final int kind;

    public SimpleCallback(final int kind) {
        this.kind = kind;
    }

    public static void fail(final String message) {
        throw new NullPointerException(message);
    }

    @Override
    public void onReceiveValue(final Object value) {
        Log.w("WelbeFen", (this.kind == 25 ? "FCM token fetch failed: " : "Permission granted: ") + value);
    }
}
