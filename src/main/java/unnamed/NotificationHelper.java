/*
 * Looks up the system NotificationManager once and keeps it in a public field.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {
    public final NotificationManager manager;

    public NotificationHelper(final Context context) {
        this.manager = (NotificationManager) context.getSystemService("notification");
    }
}
