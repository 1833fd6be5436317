/*
 * Owns one PendingTask that a producer completes and listeners observe.
 */
package unnamed;

public final class TaskSource {
    public final PendingTask task = new PendingTask();
}
