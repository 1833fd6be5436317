/*
 * Shared main-thread executor for callbacks that touch the UI.
 */
package unnamed;

public final class TaskRunners {
    public static final MainExecutor MAIN = new MainExecutor();
}
