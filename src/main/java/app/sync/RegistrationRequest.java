/*
 * Sends a registration change for an event and reports the outcome to two places: the shared
 * registration status cache and an optional callback. register checks the model, stores the
 * requested state, publishes PENDING, and then queues this request on the network executor. When
 * the HTTP call finishes, a success goes through the subclass's parseResult and an error goes
 * through getDefaultResult. Both paths end in notifyResult. register has to run before execution,
 * because notifyResult reads the attendee and callback that register sets.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;

import app.clusterapi.EventDTO;
import app.registration.RegistrationStatusCache;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

@Deprecated
public abstract class RegistrationRequest extends HttpRequest {
    protected String serverId;
    protected Event attendee;
    protected boolean registered;
    protected Context context = Controller.getAppContext();
    private ResultCallback callback;

    private final RegistrationStatusCache statusNotifier = RegistrationStatusCache.getInstance();

    public RegistrationRequest() {
        EventDTO evt = CoreModel.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getEvent();
        // the event may be null
        if (evt != null) {
            evt.getOriginalCode();
        }
    }

    /**
     * Echoes the flag that was passed to register, so true gives REGISTERED and false gives
     * UNREGISTERED, with no server data involved.
     */
    private Result currentResult() {
        return new Result(
                registered,
                registered ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED
        );
    }

    /**
     * Updates the status cache first and the callback second, and skips the callback when none was
     * given.
     */
    protected void notifyResult(Result result) {
        statusNotifier.notifyStatus(attendee, result.status);

        if (callback != null) {
            callback.onResult(result.registered, result.status);
        }
    }

    /**
     * start the request
     *
     * @param activityWeakReference the future context for this request
     * @param model                 the event being displayed
     * @param registered            whether the user is registered to the event
     * @param callback              the callback to invoke upon completion of the server request
     */
    public final void register(
            WeakReference<Activity> activityWeakReference,
            DataObject model,
            boolean registered,
            ResultCallback callback
    ) {
        // A model that is not an Event never touches the network or the status cache; its callback
        // simply gets back the state that was requested.
        if (!(model instanceof Event)) {
            if (callback != null) {
                callback.onResult(
                        registered,
                        registered ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED
                );
            }
        } else {
            this.registered = registered;
            model.name();
            this.serverId = model.getOriginalSerial();
            model.getSerial();
            this.callback = callback;
            this.attendee = (Event) model;
            // PENDING is published before the request is queued, so listeners see it before any
            // final result.
            statusNotifier.notifyStatus(this.attendee, RegistrationStatus.PENDING);

            registerListener();
        }
    }

    /**
     * Queue this request on the network executor.
     */
    public void registerListener() {
        // Runs this object itself as the network task, so the fields set in register are read on
        // that executor's thread.
        BackgroundExecutor.networkExecutor().execute(this);
    }

    @Override
    protected final void onHttpError(HttpURLConnection http) {
        super.onHttpError(http);
        notifyResult(getDefaultResult(http));
    }

    @Override
    protected final void onResponse(HttpURLConnection http) throws IOException {
        super.onResponse(http);
        notifyResult(parseResult(http));
    }

    /**
     * Subclasses may override this to turn an HTTP error into a specific result; by default an
     * error reports the requested state.
     */
    protected Result getDefaultResult(
            HttpURLConnection http
    ) {
        return currentResult();
    }

    protected abstract Result parseResult(HttpURLConnection http);

    public static class Result {
        public final boolean registered;
        public final RegistrationStatus status;

        public Result(
                boolean registered, RegistrationStatus status
        ) {
            this.registered = registered;
            this.status = status;
        }
    }

    public interface ResultCallback {
        void onResult(boolean registered, RegistrationStatus status);
    }
}
