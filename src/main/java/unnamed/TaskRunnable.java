/*
 * Completes the source's PendingTask with what messaging.getToken returns, or completes it
 * exceptionally with any exception that call throws. Listeners on that task see exactly one
 * outcome.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class TaskRunnable implements Runnable {
    private final FirebaseMessaging messaging;
    private final TaskSource source;

    public TaskRunnable(final FirebaseMessaging messaging, final int kind, final TaskSource source) {
        this.messaging = messaging;
        this.source = source;
    }

    @Override
    public void run() {
        try {
            this.source.task.complete(this.messaging.getToken());
        }
        catch (final Exception ex) {
            this.source.task.completeExceptionally(ex);
        }
    }
}
