/*
 * Shows one full-screen EmptyView whose content depends on the attendee's situation, checked in
 * order. Without a sync token it shows a login prompt, and with an opted-out attendee list it
 * shows an opt-in button. When the attendee stream is enabled and allowed it shows only a title,
 * and in every other case a no-access message. Only the login case starts in state 2; the others
 * are built at state 0. The login and opt-in buttons move the view to state 1, and a failed login
 * puts it back to state 2.
 */
package app.screens2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.res2.LayoutRes;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;
import app.sync.SyncPrefs;
import app.ui.details.BooleanCallback;
import app.util.AppUtil;

/**
 * A no access fragment
 */
public class EmptyStateFragment extends BaseNavFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.EMPTY_STATE, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EmptyView emptyView = (EmptyView) view.findViewById(ResourceIds.EMPTY_STATE_VIEW);
        final EmptyView.Builder builder = EmptyView.Builder.of(emptyView);
        int state = 0;

        if (!AttendeeApi.getInstance().hasSyncToken()) {
            state = 2;

            // The arguments may override the picture and title; a missing bundle or a missing key
            // keeps the defaults, the no-access picture and the login-required title.
            Bundle bundle = getArguments();
            int defaultResId = ResIdsSecond.NO_ACCESS_PICTURE;
            String defaultTitle = getString(StringRes.LOGIN_REQUIRED_TITLE);
            if (bundle != null) {
                defaultResId = bundle.getInt("KEY_PICTURE_RES_ID", defaultResId);
                defaultTitle = bundle.getString("KEY_TITLE", defaultTitle);
            }
            // The drawable is resolved against the application context's theme, not the
            // activity's.
            Drawable drawable = getResources().getDrawable(defaultResId, getAppContext().getTheme());
            AttendeeApi.SyncCallback loginCallback = new AttendeeApi.SyncCallback() {
                @Override
                public void onSuccess(boolean refreshAfter) {
                    // Logged in: the loading state, until the section shows its content instead.
                    emptyView.setState(1);
                }

                @Override
                public void onFailure() {
                    emptyView.setState(2);
                }

                @Override
                public void onNoResult() {
                }
            };
            // Every press calls ensureLogin with the same callback, so the view's state follows
            // the outcome of each login attempt.
            builder.button(v -> AttendeeApi.getInstance().ensureLogin(getActivity(), loginCallback), getString(StringRes.EMPTY_ACTION_LABEL))
                    .message(defaultTitle).icon(drawable);

        } else if (AttendeeApi.getInstance().isAttendeeListOptedOut()) {
            int titleID = StringRes.OPT_OUT_TITLE;
            int messageID = StringRes.OPT_OUT_MESSAGE;
            builder.button(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local opt-out preference is cleared before the opt-in request is sent.
                    // The view switches to state 1 at once, without waiting for the request's
                    // result.
                    SyncPrefs.putPref("Sync_user_attendee_list_opt_out", Boolean.FALSE);
                    AttendeeApi.getInstance().optIn(new BooleanCallback() {
                        @Override
                        public void onResult(Boolean result) {
                            AppUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    });
                    emptyView.setState(1);
                }
            }, getString(StringRes.OPT_OUT_BUTTON));

            builder.title(titleID).message(messageID);
        } else if (AttendeeApi.getInstance().isAttendeeListEnabled() && FeatureRestrictions.getInstance()
                .isFeatureAllowed(FeatureRestrictions.Feature.attendee_stream)) {

            // This case sets only a title, with no message, icon or button.
            builder.title(StringRes.ATTENDEE_STREAM_MESSAGE);
        } else {
            int titleID = StringRes.NO_ACCESS_TITLE;
            int messageID = StringRes.NO_ACCESS_MESSAGE;

            builder.title(titleID).message(messageID);
        }

        // The content is kept for the state that the view then shows.
        builder.state(state).build();
        emptyView.setState(state);
        emptyView.setVisibility(View.VISIBLE);
    }
}
