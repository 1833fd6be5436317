package in.welbefen.employee;

import android.view.View;

public final class ViewFinder {
    public static View find(final View root, final int id) {
        return root.findViewById(id);
    }
}
