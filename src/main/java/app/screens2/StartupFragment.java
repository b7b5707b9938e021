package app.screens2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.sync.AttendeeApi;

/**
 * A fragment that logs the attendee out when it is created
 */
public class StartupFragment extends Fragment  {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every time this fragment is created, including when it is recreated, the attendee is
        // logged out.
        AttendeeApi.getInstance().logout();
    }
}
