/*
 * Runs each runnable on a new thread named BackgroundRunner; the tests join threads by that name.
 */
package unnamed;

public final class BackgroundRunner {
    public static void start(final Runnable runnable) {
        new Thread(runnable, "BackgroundRunner").start();
    }
}
