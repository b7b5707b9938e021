package app.screen;

import androidx.fragment.app.Fragment;

/**
 * The screen that CoreModel.createFragment(Nav) opens for a route no feature answers; its
 * arguments hold the Nav (NavigationBundle).
 */
public class NavScreenFragment extends Fragment {
}
