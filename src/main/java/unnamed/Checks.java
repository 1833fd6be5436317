/*
 * Null-safe equality: two nulls are equal, and otherwise a.equals(b) decides.
 */
package unnamed;

import java.util.Objects;

public final class Checks {
    public static boolean equal(final Object a, final Object b) {
        return Objects.equals(a, b);
    }
}
