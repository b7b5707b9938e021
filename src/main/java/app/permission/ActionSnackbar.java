/*
 * Locates the bottom alert holder inside the fragment's view and builds the card there with the
 * fragment's activity. It then attaches the action listener and slides the card in.
 */
package app.permission;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.view.DismissibleCard;

import app.util.ViewUtil;

/*
 * Shows a message card with an action; clicking the action reports true to the callback.
 */
public class ActionSnackbar {

    public void show(String message, Fragment fragment, final BooleanCallback callback) {
        RelativeLayout rootView = ViewUtil.findBottomAlertHolder(fragment.getView());
        DismissibleCard snackbar = DismissibleCard.show(rootView, message, fragment.getActivity());
        snackbar.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the action click calls back, so this class never passes false to the
                // callback.
                callback.onResult(true);
            }
        }).slideIn();
    }

    public interface BooleanCallback {
        void onResult(boolean value);
    }
}
