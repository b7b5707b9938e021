/*
 * Shows one intro page: an image, a title with an optional user-name substitution, a description,
 * a primary action and either a secondary or a hybrid button. The page's Intro comes from the
 * arguments, and createPresenter hands it, together with the optional Dismissible, to
 * PageActionPresenter, which runs the actions and posts PageEvents for IntroPresenter. Views are
 * found in onViewCreated and bound in onActivityCreated, so binding happens only once the view
 * exists. The presenter calls back through updateUserName when a login event arrives.
 */
package app.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.model.Intro;

import app.account.AccountHelper;
import app.account.UserProfile;
import app.config.AppConfig;
import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.sync.AttendeeApi;
import app.util.ImageLoader;
import app.util.NavigationBundle;

import mvp.BaseFragment;

public class IntroPageFragment extends BaseFragment<IntroPageView, PageActionPresenter> implements IntroPageView {

    private ImageView image;
    private TextView title;
    private TextView subtitle;

    private Button primaryButton;
    private Button secondaryButton;
    private Button hybridButton;

    /**
     * Set by the two-argument newInstance and read only in createPresenter; it is kept in this
     * field, not in the argument bundle.
     */
    private Dismissible actionListener;

    private static Bundle createArguments(Intro page) {
        Bundle b = new Bundle();
        b.putSerializable("ARG_INTRO", page);
        return b;
    }

    /**
     * Does nothing when the presenter holds no page.
     */
    private void onPrimaryClick(PageActionPresenter p, View v) {
        final Intro page = p.getPage();
        if (page != null) {
            p.performAction(this, page);
        }
    }

    private static void onHybridClick(PageActionPresenter p, View v) {
        p.postProceedEvent();
    }

    private static void onSecondaryClick(PageActionPresenter p, View v) {
        p.postReloadEvent();
    }

    /**
     * Needs the views from onViewCreated; the primary button always gets a listener, while the
     * other buttons depend on page type and config.
     */
    private void bindPage(Intro page) {
        ImageLoader.ImageRequest.load(image, page.getPrimaryText()).submit();
        title.setText(page.name());

        // Without a sync token the title keeps its token until a login event leads to
        // updateUserName.
        if (AttendeeApi.getInstance().hasSyncToken()) {
            updateUserName();
        }

        subtitle.setText(page.getDescription());


        primaryButton.setText(page.getActionText());

        final PageActionPresenter p = getPresenter();

        primaryButton.setOnClickListener((v) -> {
            onPrimaryClick(p, v);
        });

        // No secondary button for PLAIN or mandatory pages, or when IntroFragment's bottom-bar
        // hint and arrow are enabled and take its role.
        if (page.getType() == Intro.IntroType.PLAIN
                || AppConfig.isIntroBottomBarNegativeButtonEnabled()
                || page.isMandatory()) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            // HYBRID_ATTENDANCE uses the hybrid button, which posts a proceed event; other types
            // use the secondary button, which posts a reload so IntroPresenter moves past this
            // page within the current list.
            if (page.getType() == Intro.IntroType.HYBRID_ATTENDANCE) {
                secondaryButton.setVisibility(View.GONE);
                hybridButton.setVisibility(View.VISIBLE);
                hybridButton.setText(page.getActionSkip());
                hybridButton.setOnClickListener((v) -> {
                    onHybridClick(p, v);
                });
            } else {
                secondaryButton.setText(page.getActionSkip());
                secondaryButton.setOnClickListener((v) -> {
                    onSecondaryClick(p, v);
                });
            }
        }
    }

    public static IntroPageFragment newInstance(Intro page) {
        final Bundle b = createArguments(page);
        // Adds a navigation entry for the intro path alongside the page.
        NavigationBundle.putNavigation(new Nav("/intro"), b);

        final IntroPageFragment p = new IntroPageFragment();
        p.setArguments(b);
        return p;
    }

    public static IntroPageFragment newInstance(Intro intro, Dismissible action) {
        final IntroPageFragment f = newInstance(intro);
        f.setActionListener(action);
        return f;
    }

    @Override
    protected PageActionPresenter createPresenter() {
        final Bundle b = getArguments();
        // Reads back the page that createArguments stored under the same key.
        final Intro page = (Intro) b.getSerializable("ARG_INTRO");
        return new PageActionPresenter(page, this.actionListener);
    }

    protected void setActionListener(Dismissible action) {
        this.actionListener = action;
    }

    protected boolean isPresenterRetained() {
        return false;
    }

    @Override
    protected IntroPageView getMvpView() {
        return this;
    }

    @Override
    public void updateUserName() {
        // Guards calls that arrive before the title view has been found.
        if (title != null) {
            final String token = "{:user_full_name:}";
            String text = title.getText().toString();

            // Substitution happens only while the token is still there, so repeated calls leave an
            // already filled title alone.
            if (text.contains(token)) {
                final UserManager um = ProductCore.getInstance().getComponent(UserManager.class);
                final UserProfile up = AccountHelper.getProfile(um);
                String name = (up != null) ? up.getAvatarUrl() : null;

                // Falls back to the default name resource when there is no profile or the profile
                // value is null.
                if (name == null) {
                    name = requireContext().getString(StringRes.default_user_name);
                }

                text = text.replace(token, name);
                title.setText(text);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // A null page leaves the views unbound.
        final Intro page = getPresenter().getPage();
        if (page != null) {
            bindPage(page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle b) {
        return inflater.inflate(LayoutRes.fragment_intro_page, c, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        image = (ImageView)view.findViewById(ResourceIds.intro_image);
        title = (TextView)view.findViewById(ResourceIds.intro_title);
        subtitle = (TextView)view.findViewById(ResourceIds.intro_description);
        primaryButton = (Button)view.findViewById(ResourceIds.intro_primary_button);
        secondaryButton = (Button)view.findViewById(ResourceIds.intro_secondary_button);
        hybridButton = (Button)view.findViewById(ResourceIds.intro_hybrid_button);
    }
}
