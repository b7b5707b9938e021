package app.messages;

import android.view.View;

import messages.MessageView;

/**
 * A short message with an optional action button: the message calls of MessageView, each
 * answering the builder, a message by resource, the action and what runs when the message goes
 * away unused.
 */
public interface MessageBuilder extends MessageView {

    /** How a message went away without its action being pressed. */
    enum Action { SWIPE, TIMEOUT, REPLACED }

    interface OnCancelListener {
        void onCancel(Action action);
    }

    MessageBuilder message(int messageRes);

    @Override
    MessageBuilder message(CharSequence message);

    @Override
    MessageBuilder duration(ToastDuration duration);

    MessageBuilder setActionText(CharSequence text, View.OnClickListener listener);

    MessageBuilder setActionRes(int textRes, View.OnClickListener listener);

    MessageBuilder setActionColor(int color);

    MessageBuilder setOnCancel(OnCancelListener listener);
}
