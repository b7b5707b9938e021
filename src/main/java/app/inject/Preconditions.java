package app.inject;

import java.util.Objects;

/** Simple static methods to be called at the start of your own methods to verify correct arguments and state. */
public final class Preconditions {

    /**
     * Ensures that a required value has been set.
     *
     * @throws IllegalStateException if {@code obj} is null
     */
    public static <T> void checkSet(T obj, Class<T> clazz) {
        // checkSet throws IllegalStateException, not NullPointerException, naming the class that
        // was required, for example "java.lang.String must be set".
        if (obj == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNull(T reference) {
        // This returns the reference, so it can be checked and assigned in one expression.
        return Objects.requireNonNull(reference);
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNullWithMessage(T reference, String errorMessage) {
        // This returns the reference, so it can be checked and assigned in one expression. The
        // message becomes the exception text.
        return Objects.requireNonNull(reference, errorMessage);
    }
}
