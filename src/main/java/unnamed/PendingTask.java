/*
 * CompletableFuture with success and failure hooks. Each listener runs on the given executor and
 * only for its own outcome, receiving the result or the throwable. Hooks added after completion
 * still run.
 */
package unnamed;

import android.webkit.ValueCallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class PendingTask extends CompletableFuture<Object> {
    public void onSuccess(final Executor executor, final ValueCallback listener) {
        this.whenCompleteAsync((result, failure) -> {
            if (failure == null) {
                listener.onReceiveValue(result);
            }
        }, executor);
    }

    public void onFailure(final Executor executor, final ValueCallback listener) {
        this.whenCompleteAsync((result, failure) -> {
            if (failure != null) {
                listener.onReceiveValue(failure);
            }
        }, executor);
    }
}
