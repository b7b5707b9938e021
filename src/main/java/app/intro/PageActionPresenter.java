/*
 * Runs the primary action of one intro page and turns its outcome into PageEvents on the event
 * bus, which IntroPresenter uses to advance. Opt-in and LinkedIn results are moved to the UI
 * thread before handling, while the badge result is handled on its callback's thread. While
 * attached, the presenter also listens for attendee login events, which either complete a LOGIN
 * page or refresh the user name.
 */
package app.intro;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.model.Intro;

import app.controller.DialogProvider;
import app.res2.StringRes;
import app.sync.AttendeeApi;
import app.sync.SocialProvider;
import app.sync.SyncPrefs;
import app.util.AppUtil;

import io.Subscribe;

import snackbar.SnackbarBuilder;

import presenter.BasePresenter;

class PageActionPresenter extends BasePresenter<IntroPageView> {

    private final Intro page;
    private final Dismissible actionListener;

    PageActionPresenter(Intro page, Dismissible action) {
        super();
        this.page = page;
        this.actionListener = action;
    }

    /**
     * Dismisses the dialog if it is still added, then proceeds on true, shows a failure snackbar
     * on false, and does nothing on null.
     */
    private void handleAttendeesResult(DialogFragment d, Boolean res) {
        if (d != null) {
            if (d.isAdded()) {
                d.dismissAllowingStateLoss();
            }
        }

        if (res != null) {
            if (res) {
                postProceedEvent();
            } else {
                SnackbarBuilder.create().message(StringRes.attendees_optin_failed).show();
            }
        }
    }

    private void postAttendeesResult(DialogFragment d, Boolean res) {
        AppUtil.runOnUiThread(() -> handleAttendeesResult(d, res));
    }

    private void handleLinkedInResult(Boolean res) {
        if (res != null && res) {
            postProceedEvent();
        }
    }

    private void postLinkedInResult(Boolean res) {
        AppUtil.runOnUiThread(() -> handleLinkedInResult(res));
    }

    private void handleBadgeResult(Boolean res) {
        if (res != null && res) {
            postProceedEvent();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        app.bus.EventBus.unregister(this);
    }

    @Override
    public void attachView(IntroPageView rootView) {
        super.attachView(rootView);
        app.bus.EventBus.register(this);
    }

    public Intro getPage() {
        return this.page;
    }

    /**
     * A non-reload event: IntroPresenter re-collects the visible pages and moves past the current
     * one.
     */
    void postProceedEvent() {
        app.bus.EventBus.post(new PageEvent(false));
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // A LOGIN page proceeds once login completes; any other page only updates the name in its
        // title.
        if (this.page != null && this.page.getType() == Intro.IntroType.LOGIN) {
            postProceedEvent();
        } else {
            final IntroPageView v = getView();
            if (v != null) {
                v.updateUserName();
            }
        }
    }

    /**
     * A reload event makes IntroPresenter advance within the current visible list.
     */
    void postReloadEvent() {
        app.bus.EventBus.post(new PageEvent(true));
    }

    void performAction(Fragment f, Intro page) {
        switch (page.getType()) {
            case LOGIN:
                // Proceeds later, through onAttendeeLogin, rather than here.
                AttendeeApi.getInstance().ensureLoggedIn(f.getActivity(), null, false);
                break;
            case ATTENDEES_OPTIN:
                // The dialog is passed to the opt-in callback so it can be dismissed when the
                // result arrives.
                final DialogFragment d = DialogProvider.createDialog();
                AttendeeApi.getInstance().optIn(res -> postAttendeesResult(d, res));
                break;
            case IMPORT_LINKEDIN:
                SocialProvider socialProvider = null;
                if (page.getType() == Intro.IntroType.IMPORT_LINKEDIN) {
                    socialProvider = SocialProvider.LINKEDIN;
                }

                AttendeeApi.getInstance().onSyncPrepared(f.getActivity(), socialProvider, this::postLinkedInResult);
                break;
            case IBEACON:
            case LOCATION:
                // For pages built by IntroPagerAdapter the listener is IntroFragment's
                // requestPermissions; without a listener nothing happens.
                if (actionListener != null) {
                    actionListener.dismiss();
                }
                break;
            case ACTIVATE_BADGE:
                // The result is handled on the callback's thread, not posted to the UI thread.
                AttendeeApi.getInstance().onActivityReady(f.getActivity(), this::handleBadgeResult);
                break;
            // This case stores the at-home preference and posts proceed once.
            case HYBRID_ATTENDANCE:
                SyncPrefs.putPref("pref_hybrid_at_home", Boolean.TRUE);
                postProceedEvent();
                break;
            default:
                postProceedEvent();
        }
    }
}
