/*
 * Background work for a mark-read notification action: it calls NotifActionReceiver.markRead with
 * the notification id and scope, and any exception is dropped.
 */
package unnamed;

import android.content.BroadcastReceiver;

import in.welbefen.employee.NotifActionReceiver;

public final class MarkReadTask implements Runnable {
    private final String notifId;
    private final String scope;
    private final BroadcastReceiver.PendingResult pendingResult;

    public MarkReadTask(final NotifActionReceiver receiver, final String notifId, final String scope, final BroadcastReceiver.PendingResult pendingResult) {
        this.notifId = notifId;
        this.scope = scope;
        this.pendingResult = pendingResult;
    }

    @Override
    public void run() {
        try {
            NotifActionReceiver.markRead(this.notifId, this.scope);
        }
        catch (final Exception ex) {}
        finally {
            // Runs even when markRead throws, because the broadcast's pending result must be
            // finished before the system treats the broadcast as handled.
            this.pendingResult.finish();
        }
    }
}
