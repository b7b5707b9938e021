/*
 * Shows alerts posted on the app event bus as an indefinite snackbar whose buttons post navigation
 * events. It registers with the bus in onRestart and unregisters in onPause, so alerts are handled
 * only between those two calls.
 */
package app.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import app.alerts.ShareAction;
import app.bus.EventBus;
import app.events.Nav;
import app.messages.MessageBuilder;
import messages.MessageView;
import snackbar.SnackbarBuilder;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.ui.details.LifecycleCallbacks;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import io.Subscribe;

public class AlertInfoHandler
        implements LifecycleCallbacks {

    private final Activity activity;
    public AlertInfoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null action gives a null click listener, so the button is shown without navigation.
     */
    private View.OnClickListener actionListener(final Nav action) {
        if (action == null) {
            return null;
        }

        return v -> runAction(action, v);
    }

    /**
     * Run the action
     *
     * @param action the action to run
     * @param view   the view
     */
    private static void runAction(Nav action, View view) {
        // Trigger navigation
        ReplaceInfoUtil.post(action);
    }

    /**
     * Wraps the cancel URL in a new Nav and posts it.
     */
    private static void runActionFromUrl(String actionUrl, MessageBuilder.Action b) {
        ReplaceInfoUtil.post(new Nav(actionUrl));
    }

    private void unsubscribe() {
        EventBus.unregister(this);
    }

    @Override
    public void onRestart() {
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        unsubscribe();
    }

    @Subscribe
    public void onAlertInfo(ShareAction shareAction) {
        // The snackbar stays until dismissed. The accent colour is applied only when the theme
        // resolves one, and the button uses the alert's own OK text when present, else a default
        // label.
        Nav navInfo = shareAction.getNav();
        MessageBuilder msg = SnackbarBuilder.make(activity.findViewById(ResourceIds.snackbar_container))
                .duration(MessageView.ToastDuration.INDEFINITE).message(navInfo.getAlertMessage());

        Integer accentColor = ThemeResources.ColorBuilder.create(Controller.getAppContext())
                .withDefaultRes(ResIdsFirst.accent_color).getColor();
        if (accentColor != null) {
            msg.setActionColor(accentColor);
        }

        final Nav action = navInfo.getAlertNav();
        navInfo.getBeaconMajor();
        navInfo.getBeaconActionId();

        final View.OnClickListener clickListener = actionListener(action);

        if (!TextUtils.isEmpty(navInfo.getAlertOk())) {
            msg.setActionText(navInfo.getAlertOk(), clickListener);
        } else {
            // Default action
            msg.setActionRes(StringRes.alert_default_action, clickListener);
        }

        // A cancel handler is attached only when the alert carries a cancel URL.
        String cancelAction = navInfo.getAlertCancelUrl();
        if (!TextUtils.isEmpty(cancelAction)) {
            msg.setOnCancel(a -> runActionFromUrl(cancelAction, a));
        }

        msg.show();
    }

}
