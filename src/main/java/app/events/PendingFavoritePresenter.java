/*
 * Presenter for items whose favoriting is a registration that may need a server round trip.
 * toggleFavorite starts the request and returns PENDING at once. When the result arrives,
 * persistFavorite stores the change, posts a FavoriteGroup and a SyncConfig on the bus, tracks
 * analytics and reports to the caller on the UI thread. Subtitle and action label use registration
 * wording chosen from the stored status.
 */
package app.events;

import android.app.Activity;
import android.view.View;

import app.bus.EventBus;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.dispatch.Dispatcher;
import app.engagement.DatedEntry;
import app.listeners.PendingFavoriteClickListener;
import app.model.FavoriteStatus;
import app.sync.RegistrationRequest;
import app.sync.RegistrationStatus;
import app.sync.SyncConfig;
import app.ui.details.FavoriteItem;
import app.util.ApiSigning;
import app.util.AppUtil;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.view.FavoriteView;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * represent a pending event favorite
 */
public class PendingFavoritePresenter extends FavoritePresenter {


    public PendingFavoritePresenter(DataObject item) {
        super(item);
    }

    /**
     * register or unregister
     */
    private void persistFavorite(final FavoriteItem.FavoriteCallback callback, final boolean register,
                                 RegistrationStatus result) {

        // Events are queued on a Dispatcher as a dated entry carrying 1 for register and 0 for
        // unregister; other items call onStop when registering and onStart when unregistering.
        if (item instanceof Event) {

            new Dispatcher().
                    enqueue(new DatedEntry<>(new Date(),
                            (Event) item, register ? 1 : 0), 2, null);

        } else if (register) {

            item.onStop(Controller.getAppContext());

        } else {
            item.onStart(Controller.getAppContext());
        }

        FavoriteStatus status;

        // The broadcast status follows the register flag alone; the result is only passed on in
        // the SyncConfig.
        if (register) {
            status = FavoriteStatus.FAVORITED;
        } else {
            status = FavoriteStatus.UNFAVORITED;
        }


        // broadcasted
        EventBus.post(new FavoriteGroup(status, item, null));
        // The FavoriteGroup above has a null owner, so bindView on every presenter of this item,
        // this one included, refreshes.
        EventBus.post(new SyncConfig(result));

        saveFavorite(item, status);

        // The callback is run through runOnUiThread, so it may touch views whatever thread
        // persistFavorite was called on.
        if (callback != null) {
            // callback
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(register);
                }
            });

        }
    }

    @Override
    public String getTitle() {
        return SemanticStrings.getRegistrationConflictAlertMessageRegister();
    }

    @Override
    public String getSubtitle() {

        // Unlike the base class, PENDING gets its own text; the default branch hands any other
        // value to the base class.
        final FavoriteStatus status = currentStatus();

        String subtitle;

        switch (status) {

            case PENDING:
                subtitle = SemanticStrings.getRegistrationPending();
                break;
            case UNFAVORITED:
            case UNSET:
                subtitle = SemanticStrings.getNotRegistered();
                break;
            case FAVORITED:
                subtitle = SemanticStrings.getRegistered();
                break;
            case UNFAVORITABLE:
                subtitle = SemanticStrings.getRegistrationClosed();
                break;
            default:
                subtitle = super.getSubtitle();
                break;
        }

        return subtitle;
    }

    @Override
    public View.OnClickListener getClickListener(androidx.fragment.app.FragmentActivity fm, FavoriteView view) {
        return new PendingFavoriteClickListener(this, fm, view);
    }

    @Override
    public String getId() {

        // PENDING and UNFAVORITABLE give no label.
        final FavoriteStatus status = currentStatus();

        String id;

        switch (status) {

            case PENDING:
                id = null;
                break;
            case UNFAVORITABLE:
                id = null;
                break;
            case UNFAVORITED:
            case UNSET:
                id = SemanticStrings.getRegister();
                break;
            case FAVORITED:
                id = SemanticStrings.getCancelRegistration();
                break;
            default:
                id = super.getId();
                break;
        }

        return id;
    }

    @Override
    public FavoriteStatus toggleFavorite(final FavoriteItem.FavoriteCallback callback,
                                             final Activity activity, int toggle) {

        // Only a weak reference to the activity goes to the sync helper, so a pending request does
        // not keep the activity from being collected.
        final WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        final RegistrationRequest.ResultCallback resultCallback = (register, result) -> {
            PendingFavoritePresenter.this.persistFavorite(callback, register, result);
        };

        // register
        final boolean register = toggle == 1;
        // register, which is true for toggle 1, is passed inverted to the sync helper, while
        // action, true when getCount3 returns 0, picks the result applied without a request:
        // REGISTERED for true, UNREGISTERED for false.
        final boolean action = item.getCount3() == 0;
        RegistrationStatus result = action ? RegistrationStatus.REGISTERED : RegistrationStatus.UNREGISTERED;
        // With no-request registration the result is applied at once; when the network is
        // required, the sync helper runs the request, or the result is applied at once if no
        // helper exists, and the listener is told either way; when neither flag holds, nothing is
        // started.
        if(AppConfig.isEventRegistrationNoRequest()) {
            resultCallback.onResult(action, result);
        } else if(ApiSigning.requireNetwork()) {
            RegistrationRequest syncHelper = ProductCore.getInstance().createSyncHelper();
            if(syncHelper != null) {
                syncHelper.register(weakActivity, this.item, !register, resultCallback);
            } else {
                resultCallback.onResult(action, result);
            }
            notifyListener();
        }

        // PENDING is the only return value; the settled status arrives later through
        // persistFavorite.
        return FavoriteStatus.PENDING;
    }

    @Override
    public String getKey() {
        return SemanticStrings.getRegistrationConflictAlertMessageUnregister();
    }
}
