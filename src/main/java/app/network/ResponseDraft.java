package app.network;

/** A response being put together (ResponseFactory.newBuilder). */
public class ResponseDraft {
}
