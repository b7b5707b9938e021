/*
 * Declares a single-method callback that receives one string value.
 */
package app.callback;

public interface TextCallback {
    void accept(String text);
}
