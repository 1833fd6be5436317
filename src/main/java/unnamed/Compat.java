/*
 * Two small helpers: a permission check through the context, and a close that attaches any failure
 * to cause as a suppressed exception, so cause must be non-null.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;

public final class Compat {
    public static int checkPermission(final Context context, final String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void closeFinally(final Closeable closeable, final Throwable cause) {
        try {
            closeable.close();
        }
        catch (final Throwable t) {
            cause.addSuppressed(t);
        }
    }
}
