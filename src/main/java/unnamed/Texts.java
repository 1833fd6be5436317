/*
 * String helpers. isBlank treats whitespace-only text as blank and needs a non-null string.
 */
package unnamed;

public final class Texts {
    public static boolean isBlank(final String s) {
        return s.trim().isEmpty();
    }

    public static boolean contains(final String s, final String part) {
        return s.contains(part);
    }
}
