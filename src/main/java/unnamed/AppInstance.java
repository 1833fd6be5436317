/*
 * Holds one shared instance, which get returns on every call.
 */
package unnamed;

public final class AppInstance {
    private static final AppInstance DEFAULT = new AppInstance();

    public static AppInstance get() {
        return DEFAULT;
    }
}
