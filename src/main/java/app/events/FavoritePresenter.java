/*
 * Base presenter for an item a user can favorite. It turns an integer code into a FavoriteStatus,
 * and that status into a subtitle, an action label and an icon. The status is read from the
 * database at construction and by currentStatus, and it changes through toggle, which asks the
 * item for a new count, notifies the listener and posts a FavoriteGroup on the event bus. Other
 * presenters of the same item pick that broadcast up in bindView and recompute their cached
 * status. Subclasses supply the title, key, click listener and toggleFavorite, and may redefine
 * statusFromCode, which every code-to-status conversion here goes through.
 */
package app.events;

import android.graphics.drawable.Drawable;

import app.analytics.AnalyticsComponent;
import app.bus.EventBus;
import app.config.SemanticStrings;
import app.engagement.DbQueries;
import app.model.FavoriteStatus;
import app.registration.RegistrationStatusCache;
import app.sync.RegistrationStatus;
import app.ui.details.FavoriteItem;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.FavoriteView;

import java.util.Locale;

/**
 * presenting a favoritable item
 */
public abstract class FavoritePresenter implements FavoriteItem {

    /**
     * Cached status, set in the constructor, bindView and toggle, and read by getStatus,
     * getIconStyle and getIconKey; getSubtitle and getId instead query the database on every call.
     */
    protected FavoriteStatus status = FavoriteStatus.UNSET;
    final protected DataObject item;
    private FavoriteItem.ChangeListener listener;
    private String prefix;

    protected FavoritePresenter(DataObject item) {

        this.item = item;
        // This calls the overridable currentStatus, and so statusFromCode, before any subclass
        // field initializers have run, so an override sees subclass fields at their defaults here.
        this.status = currentStatus();
    }

    @Override
    public DataObject getModel() {
        return item;
    }

    @Override
    public String getSubtitle() {

        // Reads the stored status fresh rather than using the cached field, so the text follows
        // database changes that bindView or toggle have not yet applied.
        final FavoriteStatus status = currentStatus();

        String subtitle;

        switch (status) {

            case UNFAVORITED:
            case UNSET:
                subtitle = SemanticStrings.getNotFavorited();
                break;
            case FAVORITED:
                subtitle = SemanticStrings.getFavorited();
                break;
            case UNFAVORITABLE:
                subtitle = SemanticStrings.getNotFavoritable();
                break;
            // PENDING and any other value land here and give an empty subtitle.
            default:
                subtitle = "";
                break;
        }

        return subtitle;
    }

    @Override
    public boolean isFavorite() {
        return true;
    }

    @Override
    public void bindView(FavoriteGroup res,
                         FavoriteView favoriteView) {

        final Object owner = res.owner.get();
        // A null owner counts as foreign, which covers broadcasts posted with no owner, such as
        // those from PendingFavoritePresenter.
        final boolean isOwn = owner == null || owner != this;

        // react only to changes from other presenters that concern this item
        if (isOwn && res.findItem(item) != null) {

            // The new status is derived from the item's getCount3 value, not copied from the
            // broadcast.
            status = statusFromCode(item.getCount3());

            // update as needed
            if (listener != null) {
                listener.onChanged();
            }

        }
    }

    @Override
    public String getId() {

        final FavoriteStatus status = currentStatus();

        String id = null;

        switch (status) {

            case UNFAVORITED:
            case UNSET:
                id = SemanticStrings.getAddToMyFavorites();
                break;
            case FAVORITED:
                id = SemanticStrings.getRemoveFromMyFavorites();
                break;
        }

        // UNFAVORITABLE, PENDING and any other status leave the label null.
        return id;
    }

    @Override
    public Drawable getIcon() {

        // The style number comes from the core helper comparing the cached status with the item,
        // and the drawable key comes from getIconKey.
        final int iconStyle = getIconStyle();

        return ThemeResources.DrawableBuilder
                .create(Controller.getInstance())
                .addKey(getIconKey())
                .withResource(iconStyle)
                .build();
    }

    /**
     * get the current status
     */
    @Override
    public FavoriteStatus getStatus() {
        return status;
    }

    /**
     * set the change listener
     */
    @Override
    public void setChangeListener(FavoriteItem.ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setKey(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean isPending() {
        // Only Event items can be pending; the answer comes from the shared
        // RegistrationStatusCache, and a missing entry counts as not pending.
        boolean isRegistrationPending = false;

        if(item instanceof Event) {
            RegistrationStatus registrationStatus = RegistrationStatusCache.getInstance().getStatus((Event)item);
            if(registrationStatus != null && registrationStatus.equals(RegistrationStatus.PENDING)) {
                isRegistrationPending = true;
            }
        }

        return isRegistrationPending;
    }

    /**
     * Toggles the favorite state and broadcasts the change.
     */
    public FavoriteStatus toggle() {

        // apply favorite
        final int offline = item.getCount3();
        // The item computes the new count from its current getCount3 value; that count is then
        // read as a status code, e.g. 1 becomes FAVORITED and 0 becomes UNFAVORITED.
        final int count = item.getOptionCount(Controller.getAppContext(),
                offline);

        status = statusFromCode(count);

        // The listener is told before the broadcast, so this presenter's own view refreshes even
        // though bindView skips events this presenter owns.
        notifyListener();

        // broadcast
        EventBus.post(new FavoriteGroup(status, item, this));


        return status;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * read the stored status
     */
    protected FavoriteStatus currentStatus() {
        // Counts the rows for this item's table and serial; with the base mapping a count of 1
        // means FAVORITED, 0 means UNFAVORITED and anything else UNSET.
        return statusFromCode(DbQueries.countByType(Controller.getInstance(),
                item.getTableName(),item.getSerial()));
    }

    /**
     * Maps 0 to UNFAVORITED, 1 to FAVORITED and every other code, e.g. 2, to UNSET; subclasses may
     * override this to widen the favorited range.
     */
    public FavoriteStatus statusFromCode(int code) {

        FavoriteStatus newStatus;

        switch (code) {
            case 0:
                newStatus = FavoriteStatus.UNFAVORITED;
                break;
            case 1:
                newStatus = FavoriteStatus.FAVORITED;
                break;
            default:
                newStatus = FavoriteStatus.UNSET;
                break;

        }

        return newStatus;
    }

    protected int getIconStyle() {
        return ProductCore.getInstance().createHelper().compare(
                status,item);
    }

    protected String getIconKey() {
        // Locale.US keeps the lowercased enum name the same on every device locale; e.g. prefix
        // fav with FAVORITED gives fav_favorited.
        return prefix + "_" + status.toString().toLowerCase(Locale.US);
    }

    public void notifyListener() {

        if (listener != null) {
            listener.onChanged();
        }
    }

    protected void saveFavorite(final DataObject item, FavoriteStatus status) {

        if (item != null) {

            // Two analytics events are tracked per call, each flagged as a favorite only when the
            // status is FAVORITED; a null item tracks nothing.
            boolean isFavorite = status == FavoriteStatus.FAVORITED;
            ProductCore productCore = ProductCore.getInstance();
            productCore.getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().trackEvent(new EventColumns(item, isFavorite), e -> e);
            productCore.getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().trackEvent(new Category(item, isFavorite), c -> c);
        }
    }
}
