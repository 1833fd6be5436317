/*
 * Generic helper that returns root.findViewById(id), typed as the view class the caller expects.
 */
package in.welbefen.employee;

import android.view.View;

public final class ViewFinder {
    public static <T extends View> T find(final View root, final int id) {
        return root.findViewById(id);
    }
}
