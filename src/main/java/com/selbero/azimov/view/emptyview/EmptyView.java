package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;

/**
 * What a list shows when it has nothing to show. Each state (a number the screen picks: empty,
 * error, logged out, ...) gets its icon, title, message and button through the Builder; setState
 * shows the one that was built for that state.
 */
public class EmptyView extends FrameLayout {
    private final SparseArray<Builder> states = new SparseArray<>();
    private final SparseArray<View> stateViews = new SparseArray<>();
    private final LinearLayout content;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button button;
    private int state = -1;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        button = new Button(context);
        content.addView(icon);
        content.addView(title);
        content.addView(message);
        content.addView(button);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setState(state);
    }

    public int getState() {
        return state;
    }

    /** What was built for the state, or null. */
    public Builder getViewForState(int state) {
        return states.get(state);
    }

    /**
     * The state's own view (image, title, subtitle and button, under the ids empty_image,
     * empty_title, empty_subtitle and empty_button), which the caller fills; while that state shows,
     * setState shows this view in place of what was built.
     */
    public View getStateView(int state) {
        View own = stateViews.get(state);
        if (own == null) {
            LinearLayout view = new LinearLayout(getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            int[] ids = {R.id.empty_image, R.id.empty_title, R.id.empty_subtitle, R.id.empty_button};
            View[] children = {new ImageView(getContext()), new TextView(getContext()), new TextView(getContext()), new Button(getContext())};
            for (int i = 0; i < ids.length; i++) {
                children[i].setId(ids[i]);
                view.addView(children[i]);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            stateViews.put(state, view);
            own = view;
            setState(this.state);
        }
        return own;
    }

    /** Shows what was built for the state (or its own view); a state with nothing built shows nothing. */
    public void setState(int state) {
        this.state = state;
        View own = stateViews.get(state);
        for (int i = 0; i < stateViews.size(); i++) {
            stateViews.valueAt(i).setVisibility(stateViews.valueAt(i) == own ? VISIBLE : GONE);
        }
        content.setVisibility(own == null ? VISIBLE : GONE);
        Builder b = states.get(state);
        icon.setImageDrawable(b != null ? b.icon : null);
        icon.setVisibility(b != null && b.icon != null ? VISIBLE : GONE);
        show(title, b != null ? b.title : null);
        show(message, b != null ? b.message : null);
        show(button, b != null && b.buttonListener != null ? b.buttonText : null);
        button.setOnClickListener(b != null ? b.buttonListener : null);
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text != null && text.length() > 0 ? VISIBLE : GONE);
    }

    /** What one state of an EmptyView shows. */
    public static class Builder {
        private final EmptyView view;
        private int state;
        private Drawable icon;
        private CharSequence title;
        private CharSequence message;
        private CharSequence buttonText;
        private View.OnClickListener buttonListener;

        private Builder(EmptyView view) {
            this.view = view;
            this.state = view.state;
        }

        public static Builder of(EmptyView view) {
            return new Builder(view);
        }

        public static Builder from(EmptyView view) {
            return of(view);
        }

        public Builder setState(int state) {
            return state(state);
        }

        public Builder setImage(int drawableRes) {
            return icon(drawableRes);
        }

        public Builder setPrimaryText(CharSequence title) {
            return title(title);
        }

        public Builder setSecondaryText(CharSequence message) {
            return message(message);
        }

        /** The layout a screen asks its state in; this view shows every state in its own views. */
        public Builder setLayout(int layoutRes) {
            return this;
        }

        public Builder state(int state) {
            this.state = state;
            return this;
        }

        /** A drawable resource; 0 or -1 for none. */
        public Builder icon(int drawableRes) {
            return icon(drawableRes > 0 ? view.getContext().getDrawable(drawableRes) : null);
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(int textRes) {
            return title(view.getContext().getText(textRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(int textRes) {
            return message(view.getContext().getText(textRes));
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder button(View.OnClickListener listener, CharSequence text) {
            this.buttonListener = listener;
            this.buttonText = text;
            return this;
        }

        /** Keeps this content for its state, and shows it at once when that state is showing. */
        public EmptyView build() {
            view.states.put(state, this);
            if (view.state == state) {
                view.setState(state);
            }
            return view;
        }
    }
}
