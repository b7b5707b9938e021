package messages;

/** A short message shown to the user over the screen, for a while or until dismissed. */
public interface MessageView {

    enum ToastDuration {
        SHORT,
        LONG,
        INDEFINITE
    }

    MessageView message(CharSequence message);

    MessageView duration(ToastDuration duration);

    void show();
}
