/*
 * Three fragment modes as plain constants, with no attached values or logic.
 */
package app.model.types;

public enum FragmentMode {
    MASTER,

    INDEPENDENT,

    SLAVE,
}
