/*
 * Lists four registration states as a plain enum with no fields or methods.
 */
package app.sync;

public enum RegistrationStatus {
    NONE,
    REGISTERED,
    UNREGISTERED,
    PENDING
}
