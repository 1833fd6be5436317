/*
 * Forwards every received value unchanged to the wrapped callback, so a raw ValueCallback can
 * stand where a ValueCallback<Object> is expected.
 */
package unnamed;

import android.webkit.ValueCallback;

public final class ListenerAdapter implements ValueCallback<Object> {
    private final ValueCallback callback;

    public ListenerAdapter(final int kind, final ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(final Object value) {
        this.callback.onReceiveValue(value);
    }
}
