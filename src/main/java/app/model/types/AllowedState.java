/*
 * Three visibility states, each holding its stored column value, which differs from its ordinal.
 */
package app.model.types;

public enum AllowedState {
    invisible(2),
    enabled(0),
    disabled(1);

    public final int dbColumnValue;

    AllowedState(int v) {
        this.dbColumnValue = v;
    }

    public int getColumnValue() {
        return dbColumnValue;
    }
}
