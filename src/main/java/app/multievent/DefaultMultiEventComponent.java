/*
 * Builds the collaborators of the multi-event feature on request, each from this component, the
 * Android context or components fetched from the CoreModel singleton. Every create method returns
 * a new object except createCatalog, which builds one repository on first use and hands back that
 * same instance afterwards. Many products receive this component itself, so they can ask it for
 * further pieces such as config and strings. Config and strings are fresh wrappers around the
 * stored context on each call, so nothing read from resources is cached here. init does no work,
 * so the create methods have no set-up step to wait for.
 */
package app.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsComponent;
import app.clusterapi.DefaultEventApi;
import app.clusterapi.DefaultEventRepository;
import app.clusterapi.EventRepository;
import app.database2.ProductComponent;
import app.event.AppUpgradeUseCase;
import app.event.CalendarProvider;
import app.event.DefaultAppUpgradeUseCase;
import app.event.DefaultEventSearchUseCase;
import app.event.DefaultEventSelectionUseCase;
import app.event.DefaultEventUseCase;
import app.event.DefaultRecentEventUseCase;
import app.event.DetailProvider;
import app.event.EventAccessor;
import app.event.EventFilter;
import app.event.EventGroupFactory;
import app.event.EventSortFactory;
import app.event.ListAdapter;
import app.event.ZonedTimeSource;

import app.event2.BookmarkStore;
import app.event2.ItemStore;
import app.event2.MapHelper;
import app.event2.SearchHandler;
import app.event2.SortManager;

import app.multievent.adapter.ListAdapterFactory;

import app.res2.StringRes;

import app.util.AppUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.CoreModel;
import com.pritelor.core.user.UserManager;
import com.pritelor.multievent.view.list.MEGEventListFragment;

import java.time.ZonedDateTime;

import java.util.Calendar;

public class DefaultMultiEventComponent implements MultiEventComponent {

    /**
     * Null until the first createCatalog call, then kept for the life of this component; reads and
     * writes happen under this object's monitor.
     */
    private EventRepository catalog;
    /**
     * Source of the app code string and of the context given to every config and strings object
     * built here.
     */
    private Context context;

    public DefaultMultiEventComponent(Context context) { this.context = context; }

    @Override
    public void init() { }

    @Override
    public EventGroupFactory createTimeSource() {
        // Passing ZonedDateTime::now as a supplier lets the time source read the current time
        // whenever it asks, rather than a time frozen at creation.
        return new ZonedTimeSource(createStrings(), ZonedDateTime::now);
    }

    @Override
    public ItemStore createBookmarkStore() { return new BookmarkStore(createStrings()); }

    @Override
    public EventRepository createCatalog() {
        // Locking on this means two threads calling for the first time at once cannot each build
        // and store their own repository.
        synchronized (this) {
            if (catalog == null) {
                // The repository gets the app code string, a fresh config, an API built on the
                // AppInfoProvider component and the database store from ProductComponent.
                catalog = new DefaultEventRepository(context.getString(StringRes.appCode),
                    createConfig(),
                    new DefaultEventApi(CoreModel.getInstance().getComponent(AppInfoProvider.class)),
                    CoreModel.getInstance().getComponent(ProductComponent.class).createDatabaseStore());
            }
        }
        return catalog;
    }

    @Override
    public EventFilter createFilter() {
        return new DefaultEventUseCase(this);
    }

    @Override
    public EventAccessor createProgramSource() {
        // The feature flag is read once here, so a selection use case keeps the value it saw at
        // creation time.
        return new DefaultEventSelectionUseCase(this,
                CoreModel.getInstance().getComponent(AppInfoProvider.class),
                CoreModel.getInstance().getComponent(AnalyticsComponent.class),
                CoreModel.getInstance().getComponent(UserManager.class),
                createConfig().isFeatureEnabled());
    }

    @Override
    public MultiEventConfig createConfig() {
        // A new config per call; it only wraps the context, so repeated calls see the same
        // resource values.
        return new MultiEventConfig(context);
    }

    @Override
    public MultiEventStrings createStrings() {
        return new MultiEventStrings(context);
    }

    @Override
    public SearchHandler createSearchHandler() {
        return new SortManager(this);
    }

    @Override
    public Fragment createListFragment() {
        return new MEGEventListFragment();
    }

    @Override
    public MultiEventStyles createStyles() {
        return new MultiEventStyles();
    }

    @Override
    public EventSortFactory createListAdapter() {
        return new ListAdapter();
    }

    @Override
    public AppUpgradeUseCase createItemCache() {
        // The current app version code is captured when the use case is created.
        return new DefaultAppUpgradeUseCase(AppUtil.getVersionCode());
    }

    /**
     * Calendar.getInstance is taken at call time, so the calendar reflects the moment this method
     * runs, not when the component was built.
     */
    @Override
    public CalendarProvider createCalendarFeed() { return new DefaultRecentEventUseCase(this, Calendar.getInstance()); }

    @Override
    public MapHelper createMapHelper() {
        // Receives this component so the factory can request its own dependencies from it.
        return new ListAdapterFactory(this);
    }

    @Override
    public DetailProvider createDetailPresenter() {
        return new DefaultEventSearchUseCase(this);
    }
}
