package app.screens2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.sync.AttendeeApi;

/**
 * The settings screen: whether the signed-in user shows in the attendee list.
 */
public class PrivacySettingsFragment extends app.screens2.BaseFragment {

    /**
     * Whether the settings screen has anything to show: the attendee list setting needs a
     * signed-in user and the configuration to show it.
     */
    public static boolean isPrivacyAvailable(Context context) {
        return AppConfig.isAttendeeOptinShown() && AttendeeApi.getInstance().hasSyncToken();
    }

    /**
     * Show or hide the user in the attendee list on the server, then run the given action.
     */
    public static void setAttendeeListOptIn(boolean optIn, Runnable then) {
        if (optIn) {
            AttendeeApi.getInstance().optIn(accepted -> then.run());
        } else {
            AttendeeApi.getInstance().hideProfile(accepted -> then.run());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (isPrivacyAvailable(inflater.getContext())) {
            Switch attendeeList = new Switch(inflater.getContext());
            attendeeList.setText(SemanticStrings.getSettingsAttendeeOptin());
            attendeeList.setChecked(!AttendeeApi.getInstance().isAttendeeListOptedOut());
            attendeeList.setOnCheckedChangeListener((view, checked) -> setAttendeeListOptIn(checked, () -> { }));
            layout.addView(attendeeList);
        }
        return layout;
    }
}
