/*
 * Receives an outcome: onSuccess gets the result, onFailure gets the error.
 */
package app.oauth2;

public interface TokenCallback<T> {
    public void onFailure(Throwable th);

    public void onSuccess(T t);
}
