/*
 * Central registry that builds and starts the product's modules, components and features. The
 * static init picks a product-specific subclass by reflection or falls back to ProductCore. Its
 * constructor registers modules first, then collects each module's components and extra components
 * (features), with their lazy initializers, into maps keyed by class. startAll creates the
 * notification channel, calls init on components, schedules one group of component initializers,
 * wires feature routes into navigation, and holds the other group back until startup stops
 * blocking; the many create methods are overridable factories.
 */
package com.pritelor.core.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;

import app.controller.ActivityHelper;
import app.details.DefaultRendererFactory;
import app.details.DefaultSectionFactoryProvider;
import app.details.FavoriteStateResolver;
import app.details.ProfileTileFactory;
import app.details.ProfileTileProvider;
import app.details.RendererFactory;
import app.eventdetail.DetailHandlers;
import app.eventdetail.DetailPlugin;
import app.events.EventListItem;
import app.events.Nav;
import app.features.ComponentHolder;
import app.navigation.NavigationComponent;
import app.push3.PushFeature;
import app.res2.StringRes;
import app.screen.NavScreenFragment;
import app.screens2.FeedbackListFragment;
import app.screens2.ItemListFragment;
import app.search.DefaultSearchRouteFactory;
import app.search.SearchRouteFactory;
import app.sentry.SentryReporter;
import app.startup.StartupFeature;
import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import app.sync.DocumentDownloader;
import app.sync.FavoriteSyncApi;
import app.sync.FeedbackSync;
import app.sync.LoginFragment;
import app.sync.RegistrationRequest;
import app.sync.ViewStyle;
import app.tracking.DefaultTracker;
import app.tracking.Tracker;
import app.ui.details.ContentItem;
import app.ui.details.EnabledStatusResolver;
import app.ui.details.LifecycleHooks;
import app.ui.details.MapDataHost;
import app.ui.details.RowDecorator;
import app.ui.details.ScreenHost;
import app.ui.details.Sorter;
import app.util.AppLog;
import app.util.NavigationBundle;
import app.util.NotificationChannels;
import app.util.UrlResolver;
import app.modules.BaseComponent;
import app.modules.ComponentBundle;
import app.modules.ComponentInitializer;
import app.modules.CoreModule;
import app.modules.ImmediateComponentInitializer;
import app.modules.Module;
import app.voting.VotingConfig;
import app.voting.VotingFavoriteFactory;
import adapters.EventCursorAdapter;
import adapters.PastEventRowAdapter;
import adapters.RegistrationAwareAdapter;
import adapters.VenueRowAdapter;
import adapters.VenueSessionAdapter;
import crashreport.ReportingExceptionHandler;
import crashreport.ReportingExceptionHandlerImpl;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function3;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoreModel {
    /**
     * Set only by init; null until init has run.
     */
    private static CoreModel instance;
    protected final Context context;
    /**
     * Keyed by component class; registerComponent overwrites an earlier entry with the same key.
     */
    private final Map<Class<? extends BaseComponent>, BaseComponent> components = new HashMap();
    /**
     * Becomes true the first time initDeferredIfNeeded finds startup not blocking, and is never
     * reset.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    private final Map<Class<? extends ComponentHolder>, ComponentHolder> features = new HashMap();
    /**
     * Pending lazy feature initializers; getFeature reads and removes entries while synchronized
     * on this map.
     */
    private final Map<Class<? extends ComponentHolder>, ComponentInitializer<? extends ComponentHolder>> featureInitializers = new HashMap();
    private final ReportingExceptionHandler registry;
    /**
     * Pending component initializers; initImmediate and initDeferred each remove the entries they
     * schedule.
     */
    private final Map<Class<? extends BaseComponent>, ComponentInitializer<? extends BaseComponent>> componentInitializers = new HashMap();
    /**
     * Registration order is kept, and every per-module loop below walks the modules in that order.
     */
    private final List<Module> modules = new LinkedList();

    protected CoreModel(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The registry must exist before registerStorage and before addDefaultModules, since
        // registerModule writes a custom key into it.
        this.registry = this.createRegistry();
        this.registerStorage(this.registry);
        // Modules are added before the two registration passes because both iterate the module
        // list; modules added after the constructor are not scanned by these passes.
        this.addDefaultModules();
        this.registerModuleComponents();
        this.registerFeatures();
        // onSetup is a subclass hook that runs inside this constructor, before any field
        // initializers of a subclass have run.
        this.onSetup();
    }

    /**
     * Calls init on every registered component, in HashMap iteration order, on the calling thread.
     */
    private void destroyComponents() {
        Iterator iterator = this.components.values().iterator();

        while(iterator.hasNext()) {
            BaseComponent component = (BaseComponent)iterator.next();
            component.init();
        }

    }

    /**
     * Defers loadData to the startup queue so detail handlers are registered off the caller's
     * thread.
     */
    private void scheduleDataLoad() {
        BackgroundExecutor.startupQueue().execute(() -> {
            this.loadData();
        });
    }

    /**
     * Notification channels exist only from API 26.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.createChannel(
                this.context,
                NotificationChannels.defaultChannelId,
                this.context.getString(StringRes.notificationChannelName),
                this.context.getString(StringRes.notificationChannelDescription),
                NotificationManager.IMPORTANCE_DEFAULT
            );
        }
    }

    /**
     * Requires NavigationComponent to be registered; getComponent throws otherwise.
     */
    private void initFeatures() {
        NavigationComponent navigation = this.getComponent(NavigationComponent.class);
        Iterator iterator = this.features.values().iterator();

        while(iterator.hasNext()) {
            ComponentHolder feature = (ComponentHolder)iterator.next();
            feature.registerRoutes();
            // A fragment is built only to read its class name, which is stored as the route target
            // for the feature's path.
            Nav.addRoute(feature.getPath(), feature.createFragment().getClass().getName());
            // The page state maps the same path to the feature's view holder factory.
            navigation.getPageState().put(feature.getPath(), feature.createViewHolderFactory());
        }

    }

    @SuppressLint({"LogNotTimber"})
    public static void init(Context context) {
        String className = context.getPackageName() + ".ProductCustom";
        Class clazz = null;

        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is logged without a stack trace; other lookup failures include it.
            Log.w("eb.Product", "Class.forName: " + className);
        } catch (Exception e) {
            Log.w("eb.Product", "Class.forName: " + className, e);
        }

        if (clazz != null) {
            try {
                Constructor c = clazz.getDeclaredConstructor(Context.class);
                c.setAccessible(true);
                instance = (CoreModel)c.newInstance(context);
            } catch (Exception e) {
                // A failing constructor is logged and instance stays as it was, so on a first call
                // the ProductCore fallback below applies.
                Log.e("eb.Product", "runConstructor", e);
            }
        } else {
            Log.w("eb.Product", "No custom product defined: " + className);
        }

        if (instance == null) {
            // The default product is used whenever no custom subclass could be built.
            instance = new ProductCore(context);
        }

        // Both hooks run after construction has finished, so subclass fields are ready here,
        // unlike in onSetup.
        instance.onPreStart();
        instance.onPostInit();
    }

    /**
     * getFeature also runs DetailPlugin's pending lazy initializer here if it has not run yet, on
     * the startup-queue thread.
     */
    private void loadData() {
        this.registerCursorMappers(this.getFeature(DetailPlugin.class).getCache());
    }

    /**
     * Schedules each component initializer that is not an ImmediateComponentInitializer, after
     * handing it the registered component; the others wait for initDeferred.
     */
    private void initImmediate() {
        List<Class> toRemove = new LinkedList();
        Iterator iterator = this.componentInitializers.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Class<? extends BaseComponent>, ComponentInitializer<? extends BaseComponent>> next = (Map.Entry)iterator.next();
            Class k = next.getKey();
            ComponentInitializer initializer = next.getValue();
            if (!(initializer instanceof ImmediateComponentInitializer)) {
                initializer.setComponent(this.getComponent(k));
                BackgroundExecutor.startupQueue().execute(initializer);
                toRemove.add(k);
            }
        }

        // Entries are removed in a second pass because removing from the map while iterating its
        // entry set would throw ConcurrentModificationException.
        iterator = toRemove.iterator();

        while(iterator.hasNext()) {
            Class klass = (Class)iterator.next();
            this.componentInitializers.remove(klass);
        }

    }

    /**
     * Counterpart of initImmediate: schedules only the ImmediateComponentInitializer entries, so
     * every entry registered before both calls is scheduled exactly once.
     */
    private void initDeferred() {
        List<Class> toRemove = new LinkedList();
        Iterator iterator = this.componentInitializers.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Class<? extends BaseComponent>, ComponentInitializer<? extends BaseComponent>> next = (Map.Entry)iterator.next();
            Class k = next.getKey();
            ComponentInitializer initializer = next.getValue();
            if (initializer instanceof ImmediateComponentInitializer) {
                initializer.setComponent(this.getComponent(k));
                BackgroundExecutor.startupQueue().execute(initializer);
                toRemove.add(k);
            }
        }

        iterator = toRemove.iterator();

        while(iterator.hasNext()) {
            Class klass = (Class)iterator.next();
            this.componentInitializers.remove(klass);
        }

    }

    /**
     * Turns a map lookup into a typed result: a null entry or one of the wrong type both surface
     * as IllegalArgumentException naming the key.
     */
    private <K, T extends K> T checkComponent(Class<T> key, K component) {
        if (component == null) {
            throw new IllegalArgumentException("No component found for: " + key);
        } else {
            T t;
            try {
                t = key.cast(component);
            } catch (ClassCastException e) {
                throw new IllegalArgumentException("Component is not setup correctly for: " + key, e);
            }

            return t;
        }
    }

    public static CoreModel getInstance() {
        return instance;
    }

    /**
     * Names are keys, so two modules with the same name keep the first one's position but the
     * later one's version.
     */
    public Map<String, String> getModuleVersions() {
        Map<String, String> versions = new LinkedHashMap();
        Iterator iterator = this.modules.iterator();

        while(iterator.hasNext()) {
            Module module = (Module)iterator.next();
            versions.put(module.getName(), module.getVersion());
        }

        return versions;
    }

    public ProfileTileProvider createItemFactory() {
        return new ProfileTileFactory();
    }

    public final <T extends ComponentHolder> T getFeature(Class<T> feature) {
        // The lookup and type check happen outside the lock; only the initializer step is
        // synchronized.
        T c = this.checkComponent(feature, this.features.get(feature));
        // a pending lazy initializer runs once, on first access
        synchronized(this.featureInitializers) {
            ComponentInitializer<T> initializer = (ComponentInitializer)this.featureInitializers.get(feature);
            if (initializer != null) {
                initializer.setComponent(c);
                // The initializer runs on the calling thread while the lock is held, so concurrent
                // getFeature callers for any feature wait until it finishes.
                initializer.run();
                this.featureInitializers.remove(feature);
            }

            return c;
        }
    }

    public SearchRouteFactory createFormatter() {
        return new DefaultSearchRouteFactory();
    }

    public UrlResolver createCache() {
        return new UrlResolver();
    }

    public void initDeferredIfNeeded() {
        // the remaining initializers are started at most once
        if (!this.getFeature(StartupFeature.class).getStatus().isBlocking() && !this.started.getAndSet(true)) {
            this.initDeferred();
        }
    }

    /**
     * Order matters: initFeatures needs NavigationComponent, the first initializer group is queued
     * before onStart, and the deferred group is tried last, so when startup is not blocking it is
     * submitted after loadData.
     */
    public void startAll() {
        this.createNotificationChannel();
        this.destroyComponents();
        this.initImmediate();
        this.initFeatures();
        this.onStart();
        this.scheduleDataLoad();
        this.initDeferredIfNeeded();
    }

    protected final void registerComponent(Class<? extends BaseComponent> componentKey, BaseComponent component) {
        this.components.put(componentKey, component);
    }

    protected void registerModuleComponents() {
        Iterator iterator = this.modules.iterator();

        while(iterator.hasNext()) {
            Module module = (Module)iterator.next();
            ComponentBundle[] bundles = module.getComponents();
            if (bundles != null) {
                int count = bundles.length;

                for(int index = 0; index < count; ++index) {
                    ComponentBundle bundle = bundles[index];
                    // The bundle's Kotlin class is converted to its Java class to serve as the
                    // key; a later bundle with the same class replaces the earlier component.
                    this.registerComponent(JvmClassMappingKt.getJavaClass(bundle.getKClass()), (BaseComponent)bundle.getComponent());
                    ComponentInitializer initializer = bundle.getLazyInitializer();
                    if (initializer != null) {
                        // Only bundles with a lazy initializer get an entry, and these are
                        // scheduled later by initImmediate or initDeferred.
                        this.registerComponentInitializer(JvmClassMappingKt.getJavaClass(bundle.getKClass()), initializer);
                    }
                }
            }
        }

    }

    protected void registerStorage(ReportingExceptionHandler reportingExceptionHandler) {
        // Adds a SentryReporter to the registry; a subclass overriding this decides which
        // reporters are attached.
        reportingExceptionHandler.addReporter(new SentryReporter(this.context));
    }

    protected void registerCursorMappers(DetailHandlers detailHandlerManager) {
        Iterator iterator = this.modules.iterator();

        while(iterator.hasNext()) {
            Module module = (Module) iterator.next();
            // Each factory is registered under its string key; a key repeated across modules is
            // passed to registerHandler again, in module order.
            Map<String, Function3<Cursor, ScreenHost, DataObject, ContentItem>> factories = module.getCursorFactories();

            if (factories != null) {
                for (Map.Entry<String, Function3<Cursor, ScreenHost, DataObject, ContentItem>> entry : factories.entrySet()) {
                    detailHandlerManager.registerHandler(entry.getKey(), entry.getValue());
                }
            }
        }

    }

    protected final void registerModule(Module module) {
        this.modules.add(module);
        // The custom key lowercases the name, so a module named "Core" is reported as
        // core_module_version.
        this.registry.setCustomKey(module.getName().toLowerCase() + "_module_version", module.getVersion());
        AppLog.info("eb.Product", "Registered " + module.getName() + " (" + module.getVersion() + ")");
    }

    protected void addDefaultModules() {
        this.registerModule(new CoreModule(this.context, this));
        // The cast requires this model to be a ProductCore instance; any other subclass fails here
        // with ClassCastException.
        this.registerModule(new PushFeature(this.context, (ProductCore) this));
    }

    protected final void registerFeature(Class<? extends ComponentHolder> featureKey, ComponentHolder component) {
        this.features.put(featureKey, component);
    }

    protected ReportingExceptionHandler createRegistry() {
        return new ReportingExceptionHandlerImpl(BackgroundExecutor.reportingExecutor());
    }

    public void runWithLoader(Runnable r, Loader loader) {
        // The default runs r synchronously on the calling thread.
        r.run();
    }

    protected void registerFeatures() {
        Iterator iterator = this.modules.iterator();

        while(iterator.hasNext()) {
            Module module = (Module)iterator.next();
            ComponentBundle[] bundles = module.getExtraComponents();
            if (bundles != null) {
                int count = bundles.length;

                for(int index = 0; index < count; ++index) {
                    ComponentBundle bundle = bundles[index];
                    // Same scheme as registerModuleComponents but for getExtraComponents, whose
                    // entries are features and whose lazy initializers run on first getFeature
                    // instead of being queued.
                    this.registerFeature(JvmClassMappingKt.getJavaClass(bundle.getKClass()), (ComponentHolder)bundle.getComponent());
                    ComponentInitializer initializer = bundle.getLazyInitializer();
                    if (initializer != null) {
                        this.registerFeatureInitializer(JvmClassMappingKt.getJavaClass(bundle.getKClass()), initializer);
                    }
                }
            }
        }

    }

    protected final <T extends BaseComponent> void registerComponentInitializer(
        Class<T> componentKey, ComponentInitializer<T> componentInitializer
    ) {
        this.componentInitializers.put(componentKey, componentInitializer);
    }

    protected void onPostInit() {
    }

    public EnabledStatusResolver createProvider() {
        return DefaultSectionFactoryProvider.create();
    }

    protected final <T extends ComponentHolder> void registerFeatureInitializer(
        Class<T> componentKey, ComponentInitializer<T> componentInitializer
    ) {
        this.featureInitializers.put(componentKey, componentInitializer);
    }

    public final <T extends BaseComponent> T getComponent(Class<T> component) {
        // Unlike getFeature, no initializer runs here; component initializers are only scheduled
        // by startAll.
        return this.checkComponent(component, this.components.get(component));
    }

    public AttendeeApi createDataProvider() {
        return new LoginFragment();
    }

    public Tracker createTracker() {
        return new DefaultTracker();
    }

    public Fragment createFragment(Nav nav) {
        NavScreenFragment f = new NavScreenFragment();
        Bundle args = new Bundle();
        // The Nav is packed into the fragment's arguments bundle so it travels with the fragment.
        NavigationBundle.putNavigation(nav, args);
        f.setArguments(args);
        return f;
    }

    public final ReportingExceptionHandler getRegistry() {
        return this.registry;
    }

    public Collection<LifecycleHooks> createActivityHelpers(Activity activity) {
        // Returns an immutable one-element list.
        return Collections.singletonList(new ActivityHelper(activity));
    }

    public EventCursorAdapter createAdapter(FragmentActivity supportFragmentManager, View.OnClickListener onClickListener) {
        return new PastEventRowAdapter(supportFragmentManager, onClickListener);
    }

    public DocumentDownloader createViewFactory() {
        return new DocumentDownloader();
    }

    public EventCursorAdapter createCursorAdapter(FragmentActivity supportFragmentManager, Cursor cursor, View.OnClickListener onClickListener) {
        return new EventCursorAdapter(supportFragmentManager, cursor, onClickListener);
    }

    public EventCursorAdapter createListAdapter(FragmentActivity supportFragmentManager, View.OnClickListener onClickListener) {
        return new VenueRowAdapter(supportFragmentManager, onClickListener);
    }

    public RendererFactory createPreferenceHelper() {
        // Delegates to createItemMapper, so overriding that one method changes both.
        return createItemMapper();
    }

    public RendererFactory createItemMapper() {
        // A new VotingConfig is consulted on each call; with its category flag set, the voting
        // renderer factory is returned.
        return new VotingConfig().isCategoryEnabled() ? new VotingFavoriteFactory() : new DefaultRendererFactory();
    }

    public Sorter createHelper() {
        return new FavoriteStateResolver();
    }

    public EventCursorAdapter createCursorViewAdapter(FragmentActivity supportFragmentManager, Cursor cursor, View.OnClickListener onClickListener) {
        return new RegistrationAwareAdapter(supportFragmentManager, cursor, onClickListener);
    }

    public Fragment createHomeFragment() {
        return new ItemListFragment();
    }

    public FeedbackListFragment createDrawer() {
        return new FeedbackListFragment();
    }

    public FeedbackSync getDefaultTheme() {
        return FeedbackSync.getInstance();
    }

    public EventCursorAdapter createItemAdapter(FragmentActivity supportFragmentManager, DataObject dataObject, View.OnClickListener onClickListener) {
        return new VenueSessionAdapter(supportFragmentManager, dataObject, onClickListener);
    }

    public RowDecorator createDetailView(Meeting session, FragmentActivity supportFragmentManager) {
        return new EventListItem(session, supportFragmentManager);
    }

    /**
     * The default returns null; callers get null here and from the next two factories unless a
     * subclass overrides them.
     */
    public MapDataHost createLoader() {
        return null;
    }

    public RegistrationRequest createSyncHelper() {
        return null;
    }

    public ViewStyle createInitializer(Context ctx, Event event) {
        return null;
    }

    /**
     * Empty hooks for subclasses: onPreStart and onPostInit run from init in that order, onSetup
     * from the constructor, onStart from startAll.
     */
    protected void onPreStart() {
    }

    protected void onSetup() {
    }

    protected void onStart() {
    }

    /** The favourites sync (FavoriteSyncApi.getInstance()); a product may hand out another. */
    public FavoriteSyncApi getFavoriteSyncApi() {
        // Each call builds a new FavoriteSyncApi instance.
        return new FavoriteSyncApi();
    }
}
