/*
 * Shows the in-range screen: a fixed header with an icon and a title, and a body that is either an
 * empty view or a child fragment inside a container. The presenter drives the body.
 * onActivityCreated asks it for a forced refresh, which shows the loading state. The presenter
 * then calls showContent, which builds the child fragment, and updateContentVisibility, which
 * swaps that fragment into the container. Those callbacks use views that onViewCreated stores in
 * fields, so the view must exist before the presenter answers.
 */
package app.inrange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.view.emptyview.EmptyView;

import mvp.BaseFragment;

import app.res2.StringRes;
import app.res2.ClassNameHelper;
import res.DrawableIds;
import app.res2.ResourceIds;
import app.res2.LayoutRes;

import app.util.NavigationBundle;

import app.screens2.LocationToggleFragment;

public class AroundMeFragment extends BaseFragment<InRangeView, InRangePresenter> implements InRangeView {

    private EmptyView emptyView;
    private FrameLayout contentContainer;
    /**
     * Stays null until showContent builds it. While it is null, updateContentVisibility keeps the
     * empty view up instead of the container.
     */
    private Fragment venuesFragment;

    @Override
    public void showLoading() {
        // Called from the presenter's refresh when a loading indicator is asked for; the state
        // number goes to EmptyView as is.
        emptyView.setState(1);
    }

    @Override
    protected InRangePresenter createPresenter() {
        return new InRangePresenter();
    }

    @Override
    public void showContent(ScreenState screenState) {
        // Each call builds a new child fragment and drops the old reference. Only this screen's
        // navigation is passed on, and the state argument isn't read here.
        final Bundle args = new Bundle();
        NavigationBundle.putNavigation(this.getNavigationSource(), args);

        // Nothing is attached yet; updateContentVisibility, which the presenter calls right after,
        // puts this fragment in the container.
        venuesFragment = new LocationToggleFragment();
        venuesFragment.setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forcing makes the first state apply even if its mode matches the last one, and shows the
        // loading state meanwhile.
        presenter.refresh(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_around_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.contentContainer = view.findViewById(ResourceIds.content_container);

        emptyView = view.findViewById(ResourceIds.empty_view);
        // Starts in state 0, the same state updateContentVisibility restores when there is no
        // content to show.
        emptyView.setState(0);

        // icon
        final ImageView icon = view.findViewById(ResourceIds.header_icon);
        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), DrawableIds.ic_beacon_in_range));
        icon.setVisibility(View.VISIBLE);

        // text
        final TextView text = view.findViewById(ResourceIds.header_title);
        // The title comes from ClassNameHelper by key, with the string resource passed as the
        // default.
        text.setText(ClassNameHelper.getStringResDefault("SEMANTICS_beacon_in_range_title", StringRes.beacon_in_range_title));
        text.setVisibility(View.VISIBLE);

        // hidden views
        view.findViewById(ResourceIds.header_message).setVisibility(View.GONE);
        view.findViewById(ResourceIds.header_action).setVisibility(View.GONE);
    }

    @Override
    public void updateContentVisibility() {

        final FragmentActivity activity = getActivity();

        // With no activity, or no child fragment built yet, the container is hidden and the empty
        // view shown.
        if (activity == null || venuesFragment == null) {
            contentContainer.setVisibility(View.GONE);

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(0);
        } else {
            emptyView.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);

            // A beacon's change can come while the screen is stopped under another (its state saved).
            getChildFragmentManager().beginTransaction()
                .replace(ResourceIds.content_container, venuesFragment)
                .commitAllowingStateLoss();
        }
    }

    /** This screen's navigation, as its arguments carry it. */
    protected app.events.Nav getNavigationSource() {
        // Whatever NavigationBundle reads from the arguments; showContent hands it on to the child
        // fragment.
        return NavigationBundle.getNavigation(getArguments());
    }

    @Override
    protected InRangeView getMvpView() {
        return this;
    }
}
