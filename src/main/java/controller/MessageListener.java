package controller;

/**
 * Told by SocialMessageAdapter which message was seen last, so the stream can load on from it.
 */
public interface MessageListener {
    void onLastSeen(String uuid);
}
