package com.urbanairship;

import android.content.Context;

import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Airship's (Urban Airship) UAirship, which no registry serves: the one airship that
 * take-off builds from the config options, with its privacy manager, push manager, channel, named
 * user, action registry and message center; callers that ask for it before take-off wait until it
 * flies. Nothing talks to Airship's servers.
 */
public class UAirship {

    private static final Object lock = new Object();
    private static final List<OnReadyCallback> pending = new ArrayList<>();
    private static UAirship sharedAirship;
    private static boolean takingOff;
    private static Context applicationContext;

    private final AirshipConfigOptions options;
    private final PrivacyManager privacyManager;
    private final PushManager pushManager;
    private final AirshipChannel channel = new AirshipChannel();
    private final NamedUser namedUser = new NamedUser();
    private final ActionRegistry actionRegistry = new ActionRegistry();

    private UAirship(Context context, AirshipConfigOptions options) {
        this.options = options;
        this.privacyManager = new PrivacyManager(options.enabledFeatures);
        this.pushManager = new PushManager(context, options, privacyManager, actionRegistry);
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    /** Builds the airship, hands it to the callback, then to every caller that waited for it. */
    public static void takeOff(Context context, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        List<OnReadyCallback> waiting;
        synchronized (lock) {
            if (takingOff || sharedAirship != null) return;
            takingOff = true;
            applicationContext = context.getApplicationContext();
        }
        UAirship airship = new UAirship(applicationContext, options);
        MessageCenter.setShared(new MessageCenter());
        if (readyCallback != null) readyCallback.onAirshipReady(airship);
        synchronized (lock) {
            sharedAirship = airship;
            takingOff = false;
            waiting = new ArrayList<>(pending);
            pending.clear();
        }
        for (OnReadyCallback callback : waiting) callback.onAirshipReady(airship);
    }

    public static UAirship shared() {
        synchronized (lock) {
            if (sharedAirship == null) throw new IllegalStateException("Take off must be called before shared()");
            return sharedAirship;
        }
    }

    /** Runs the callback now when flying, else once take-off is done. */
    public static void shared(OnReadyCallback callback) {
        UAirship airship;
        synchronized (lock) {
            airship = sharedAirship;
            if (airship == null) {
                pending.add(callback);
                return;
            }
        }
        callback.onAirshipReady(airship);
    }

    public static boolean isFlying() {
        synchronized (lock) {
            return sharedAirship != null;
        }
    }

    public static boolean isTakingOff() {
        synchronized (lock) {
            return takingOff;
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public PrivacyManager getPrivacyManager() {
        return privacyManager;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public ActionRegistry getActionRegistry() {
        return actionRegistry;
    }
}
