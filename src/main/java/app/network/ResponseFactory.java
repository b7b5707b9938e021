/*
 * A shared singleton whose newBuilder returns a fresh ResponseDraft on every call.
 */
package app.network;

public class ResponseFactory {

    public static final ResponseFactory instance = new ResponseFactory();

    public ResponseDraft newBuilder() {
        return new ResponseDraft();
    }
}
