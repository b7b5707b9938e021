/*
 * Hosts the intro pager: a ViewPager of per-page fragments, a dot indicator, a skip button and a
 * bottom-bar hint text or arrow. User actions and lifecycle events go to IntroPresenter, which
 * loads the page list on a background thread and calls back through showPages, setCurrentPage and
 * finishIntro. Views are looked up in onViewCreated and wired in onActivityCreated, which then
 * asks for pages, so the adapter exists before showPages can arrive. Swiping stores the new index
 * in the presenter first, then refreshes the indicator and the button visibility for that
 * position.
 */
package app.intro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.view.DotIndicatorView;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;

import app.config.AppConfig;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;

import mvp.BaseFragment;

import java.io.Serializable;
import java.util.List;

public class IntroFragment extends BaseFragment<IntroView, IntroPresenter> implements IntroView {

    private ViewPager pager;
    private IntroPagerAdapter adapter;
    private TextView skipButton;
    private ImageView arrowImage;
    private DotIndicatorView indicator;
    private TextView hintText;

    /**
     * The arrow keeps its space (INVISIBLE) while the hint text collapses (GONE).
     */
    private void hideHints() {
        arrowImage.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.GONE);
    }

    private void hideSkipButton() {
        skipButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Skip moves the view to the presenter's last visible index rather than finishing the intro
     * directly.
     */
    private void onSkipClick(View v) {
        getPresenter().goToLastPage();
    }

    /**
     * Both the hint text and the arrow route here; refreshPages moves past the current page and
     * can end the intro.
     */
    private void onArrowClick(View v) {
        getPresenter().refreshPages();
    }

    /**
     * Passed to the adapter as the pages' Dismissible, so a LOCATION or IBEACON page action starts
     * the permission flow here.
     */
    private void requestPermissions() {
        getPresenter().requestPermissions();
    }

    private void requestPages() {
        getPresenter().loadPages();
    }

    protected boolean isPresenterRetained() {
        return false;
    }

    @Override
    protected IntroView getMvpView() {
        return IntroFragment.this;
    }

    @Override
    protected IntroPresenter createPresenter() {
        // An argument that is missing or not an Intro.Placement gives a null source, and the
        // presenter's loadPages then loads nothing.
        final Bundle b = getArguments();
        final Serializable s = b.getSerializable("ARG_PAGE");
        return new IntroPresenter((Intro.Placement) (s instanceof Intro.Placement ? s : null));
    }

    /**
     * The index is stored in the presenter before the UI refresh, because updateSkipVisibility
     * reads presenter state.
     */
    private void onPageSelected(int position) {
        getPresenter().setIndex(position);
        setCurrentPage(position);
    }

    /**
     * Returns the presenter's flag, which is true only while the current visible page is
     * mandatory.
     */
    public boolean onBackPressed() {
        return getPresenter().isLastPage();
    }

    /**
     * Picks the bottom-bar control for the page at position; a position the adapter has no page
     * for (3 in a three-page list, or any position before pages arrive) ends the intro instead.
     */
    private void updateButtons(int position) {
        final Intro page = this.adapter.getPage(position);

        if (page != null) {
            final String hint = page.getActionSkip();

            // The hint or arrow appears only for non-PLAIN, non-mandatory pages with the
            // bottom-bar negative option on; with that option on, IntroPageFragment hides its own
            // secondary button, so this bar takes its role.
            boolean allowSkipInBottomBar = page.getType() != Intro.IntroType.PLAIN
                    && AppConfig.isIntroBottomBarNegativeButtonEnabled()
                    && !page.isMandatory();
            if (allowSkipInBottomBar) {
                // A non-empty skip text is shown as the hint; otherwise the arrow alone is shown.
                if (!TextUtils.isEmpty(hint) && Intro.IntroType.PLAIN != page.getType()) {
                    arrowImage.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(hint);
                } else {
                    arrowImage.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                }
            } else {
                hideHints();
            }
        } else {
            finishIntro();
        }
    }

    @Override
    public void setCurrentPage(int position) {
        this.indicator.setCurrentItem(position);
        updateButtons(position);
        updateSkipVisibility(position);
    }

    @Override
    public void finishIntro() {
        // Acts only when hosted by LoaderIntroActivity, where it sets a fixed result code and
        // closes the activity; under any other host it does nothing.
        final Activity a = getActivity();

        if (a instanceof LoaderIntroActivity) {
            a.setResult(342);
            a.finish();
        }
    }

    /**
     * The placement goes into the arguments so createPresenter can read it back after the fragment
     * is recreated.
     */
    public static IntroFragment newInstance(Intro.Placement pageType) {
        Bundle b = new Bundle();
        b.putSerializable("ARG_PAGE", pageType);

        IntroFragment intro = new IntroFragment();
        intro.setArguments(b);
        return intro;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        ResourceHelper.setBackground(getView(), ThemeResources.DrawableBuilder.create(getContext())
                .withResource(ResIdsFirst.intro_background).build());

        // Without the skip-all option the button gets no listener, and showSkipButton never makes
        // it visible.
        if (AppConfig.isIntroSkipAllEnabled()) {
            skipButton.setOnClickListener(this::onSkipClick);
        }

        if (AppConfig.isIntroBottomBarNegativeButtonEnabled()) {
            final View.OnClickListener onClickListener = this::onArrowClick;
            hintText.setOnClickListener(onClickListener);
            arrowImage.setOnClickListener(onClickListener);
        } else {
            hideHints();
        }

        // The child fragment manager makes the page fragments children of this fragment.
        adapter = new IntroPagerAdapter(getChildFragmentManager());

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // The anonymous listener forwards to this fragment's private method of the same name.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                IntroFragment.this.onPageSelected(position);
            }
        });

        // Requested last, because the result reaches showPages, which needs the adapter set up
        // above.
        requestPages();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Restores the saved index before pages load, so the pager reopens at the same page;
        // getCurrentIndex clamps it if the list has shrunk.
        getPresenter().restoreState(b);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_intro, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getPresenter().handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getPresenter().saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        skipButton = view.findViewById(ResourceIds.intro_skip);
        hintText = view.findViewById(ResourceIds.intro_hint);
        arrowImage = view.findViewById(ResourceIds.intro_arrow);
        indicator = view.findViewById(ResourceIds.intro_indicator);
        pager = view.findViewById(ResourceIds.intro_pager);
    }

    @Override
    public void showPages(final List<Intro> pages) {
        // The adapter gets the new list first, then the indicator and buttons are synced to the
        // presenter's clamped index.
        adapter.setPages(pages, this::requestPermissions);
        setCurrentPage(getPresenter().getCurrentIndex());
    }

    private void showSkipButton() {
        if (AppConfig.isIntroSkipAllEnabled()) {
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateSkipVisibility(int page) {
        final IntroPresenter p = getPresenter();
        // Skip shows only when the current page is not mandatory and position is not the last
        // index; with three visible pages, positions 0 and 1 show it and position 2 hides it.
        boolean isInMiddle = !p.isLastPage() && page != p.getLastIndex();

        if (isInMiddle) {
            showSkipButton();
        } else {
            hideSkipButton();
        }
    }
}
