/*
 * Tags a launcher: kind 1 requests a permission, and any other kind starts an activity.
 */
package unnamed;

public final class ResultContract {
    public final int kind;

    public ResultContract(final int kind) {
        this.kind = kind;
    }
}
