package app.ui.details;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import actions.TabsAction;
import app.events.Nav;
import wq.PanelSide;

/**
 * Main screen contract exposing the fragment activity and its fragment manager, overlay and detail
 * panel visibility, progress percent and hiding, panel fragment lookup by side, title and status
 * output, a title listener factory and the shared result handler.
 */
public interface MainHost {
    FragmentActivity getFragmentActivity();

    androidx.fragment.app.FragmentManager getSupportFragmentManager();

    void setOverlayVisible(boolean enabled);

    void setDetailPanelVisible(boolean visible);

    boolean isDetailPanelVisible();

    void postHideProgress();

    void setProgressPercent(int percent);

    Fragment findPanelFragment(PanelSide side);

    /**
     * Separate from getFragmentActivity, this one is typed as the plain platform Activity.
     */
    Activity getActivity();

    void setTitle(CharSequence title);

    boolean hasRightPanel();

    void showStatus(Nav nav, String message);

    TitleListener createTitleListener();

    TabsAction getResultHandler();
}
