/*
 * Presenter for the recommendations screen. reload sends a filtered request to the recommendations
 * controller, and a successful response is mapped to view models, then grouped into MatchGroup
 * rows and handed to the list adapter. Failures and empty results switch the empty view to a state
 * built from the attendee login status. A bottom-bar action toggles the request's filter.
 * getBottomBarView must run before any load, because it creates the empty view and its text fields
 * that loadData and showState use. Several collaborators share the one selectedTags list with this
 * presenter.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import match.viewmodel.MatchGroup;
import match.viewmodel.MatchViewModelMapper;

import com.pritelor.core.model.ProductCore;

import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.ui.details.FragmentHost;

import java.util.ArrayList;
import java.util.List;

import app.events.Nav;

import recommendations.RecommendationIds;

import app.recommend.RecommendationsComponent;

import app.sync.AttendeeApi;
import app.sync.FeatureRestrictions;

import app.util.ApiSigning;
import app.util.AppUtil;
import app.util.ReplaceInfoUtil;

import recommendations.FilteredRequest;
import recommendations.FilteredResponse;
import recommendations.ObjectTypeDTO;
import recommendations.RecommendationDTO;
import recommendations.Filter;

import recommendations2.RecommendationFeatureApi;
import recommendations2.RecommendationStrings;

import io.reactivex.Observable;
import scheduler.BackgroundSchedulers;
import schedulers.MainSchedulers;
import io.Subscribe;
import io.reactivex.disposables.CompositeDisposable;
import app.bus.EventBus;

public class RecommendationsPresenter implements RecommendationsView {

    protected final String screenKey;
    private final RecommendationFeatureApi host;
    private final FragmentHost fragment;
    private final RecommendationsAdapter listAdapter;
    private final MatchGrouper tileAdapter;
    private final MatchViewModelMapper tileSource;
    private final RecommendationStrings strings;
    private final CompositeDisposable disposables = new CompositeDisposable();
    protected final Nav screenConfig;
    protected List<String> typeFilters;
    protected RecommendationsView.SelectionListener pendingCallback = null;
    private List<MatchGroup> items = new ArrayList<>();
    protected EmptyView emptyView;
    protected TextView emptyTitle;
    protected TextView emptySubtitle;
    protected ImageView emptyImage;
    protected Button emptyButton;
    private BottomBarView bottomBar;
    private MatchGroupFactory rowFactory;
    protected View loadingView;
    private boolean wideLayout;
    private final MatchSelectionController dataLoader;
    protected List<ObjectTypeDTO> selectedTags = new ArrayList<>();

    /**
     * Order matters here: selectedTags must be filled before the mapper and grouper receive that
     * list. The protected factory methods run inside this constructor, before any subclass fields
     * are set.
     */
    public RecommendationsPresenter(RecommendationFeatureApi host, FragmentHost fragment) {
        this.host = host;
        this.strings = host.createStrings();
        this.fragment = fragment;
        this.screenConfig = fragment.getStatusHolder();
        String src = screenConfig.getSource();
        // An empty source becomes null, so requests carry either a real key or null.
        this.screenKey = TextUtils.isEmpty(src) ? null : src;

        // The selection starts with at most one tag, built from the first configured object type
        // and an optional "sub_type" parameter.
        initSelectedTags();
        this.typeFilters = screenConfig.getDetailDisplayTypes();
        FragmentActivity activity = fragment.getActivity();
        // This flag holds the wide tablet layout state and is compared against it again in
        // loadData.
        this.wideLayout = AppUtil.isTabletNotMasterDetail(activity, fragment.getOptions());
        this.tileSource = new MatchViewModelMapper(host.getAppComponent().createRecommendationsConfig(), selectedTags);
        this.tileAdapter = createTileAdapter(tileSource, selectedTags, typeFilters, wideLayout);
        // The row factory gets the RecommendationCellFactory built by createDataLoader, which is
        // separate from the MatchSelectionController assigned below.
        this.rowFactory = createRowFactory(createDataLoader(activity, screenConfig, screenKey, selectedTags), wideLayout);

        this.dataLoader = new MatchSelectionController(host, tileSource, screenKey, activity);

        this.listAdapter = new RecommendationsAdapter(
            dataLoader.getLongClickListener(),
            dataLoader.getClickListener(),
            dataLoader.getSelectionListener(),
            rowFactory
        );

        // Each value from the controller's results stream triggers a full reload; the emitted
        // Boolean itself is ignored.
        disposables.add(dataLoader.getResults().observeOn(BackgroundSchedulers.mainThread())
            .subscribe(this::onRefreshSignal));
    }

    /**
     * Puts the empty view in state 1 while the login runs and returns it to state 0 on each of the
     * three outcomes.
     */
    private void startAttendeeLogin(View view) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            emptyView.setState(1);
            AttendeeApi.getInstance().ensureLogin(activity, new AttendeeApi.SyncCallback() {
                @Override
                public void onNoResult() {
                    emptyView.setState(0);
                }

                @Override
                public void onFailure() {
                    emptyView.setState(0);
                }

                @Override
                public void onSuccess(boolean refreshAfter) {
                    emptyView.setState(0);
                }
            });
        }
    }

    /**
     * A null or false result is ignored; only a confirmed login reloads.
     */
    private void refreshIfLoggedIn(Boolean success) {
        if (success != null && success) {
            reload();
        }
    }

    private void requestLogin(View view) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            AttendeeApi attendeeApi = AttendeeApi.getInstance();
            attendeeApi.onActivityReady(activity, success -> refreshIfLoggedIn(success));
        }
    }

    /**
     * Static so it can serve as a method-reference click action. It posts a "/tags_selection"
     * navigation carrying the current user id as its serial.
     */
    private static void openTagsSelection(View v) {
        Nav tagSelect = new Nav("/tags_selection");
        tagSelect.setSerial("" + AttendeeApi.getInstance().getUserId());
        ReplaceInfoUtil.post(tagSelect);
    }

    /**
     * Notifies a pending selection callback once with true and then clears it, so later loads
     * don't call it again.
     */
    private void onDataLoaded(FilteredResponse data) throws Exception {
        subscribeItems(data.getRecommendations());
        updateBottomBar(data.getShowOnNow(), data.getHasOnNow());
        if (pendingCallback != null) {
            pendingCallback.onSelectionChanged(true);
            pendingCallback = null;
        }
    }

    /**
     * Keeps the current list when one is already shown and falls back to the empty state only when
     * nothing is loaded. Any pending callback then gets false.
     */
    private void onDataError(Throwable t) throws Exception {
        if (listAdapter.getCount() < 1) {
            showState(buildEmptyState());
        }
        if (pendingCallback != null) {
            pendingCallback.onSelectionChanged(false);
            pendingCallback = null;
        }
    }

    private void onRefreshSignal(Boolean unused) throws Exception {
        reload();
    }

    /**
     * Inverts the current mode. When showOnNow is true, the request goes out with Filter(false);
     * when it is false, with Filter(true).
     */
    private void onBottomBarClick(boolean showOnNow, View v) {
        loadData(new FilteredRequest(screenKey, selectedTags, new Filter(!showOnNow)));
    }

    private void onItemsLoaded(List<MatchGroup> newItems) throws Exception {
        items = newItems;
        listAdapter.setItems(newItems);
        if (items.isEmpty()) {
            showState(buildEmptyState());
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void onItemsError(Throwable t) throws Exception {
        if (listAdapter.getCount() < 1) {
            ApiSigning.requireNetwork();
            showState(buildEmptyState());
        }
    }

    /**
     * The single action's label names the mode a click switches to. The bar shows only when the
     * response reports hasOnNow.
     */
    private void updateBottomBar(boolean showOnNow, boolean hasOnNow) {
        if (bottomBar != null) {
            bottomBar.removeAllItems();
            String action = showOnNow ? strings.getShowAll() : strings.getOnNow();
            new BarItem.Builder(action, null)
                .setParent(bottomBar)
                .setOnClickListener(v -> onBottomBarClick(showOnNow, v))
                .build();
            bottomBar.setVisibility(hasOnNow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Converts DTOs to tile view models, then groups them into rows. The work runs on the
     * MainSchedulers.io() scheduler and results arrive on BackgroundSchedulers.mainThread(), where
     * the adapter is updated.
     */
    private void subscribeItems(List<RecommendationDTO> items) {
        disposables.add(Observable.just(items)
            .map(tileSource::toViewModels)
            .map(tileAdapter::buildSections)
            .subscribeOn(MainSchedulers.io())
            .observeOn(BackgroundSchedulers.mainThread())
            .subscribe(this::onItemsLoaded, this::onItemsError));
    }

    /**
     * Clears and refills the shared list in place, so every collaborator holding it sees the
     * change. With no object types configured, the list stays empty.
     */
    private void initSelectedTags() {
        selectedTags.clear();
        String[] types = screenConfig.getObjTypes();
        if (types == null || types.length == 0) {
            return;
        }
        String type = types[0];
        String subType = screenConfig.getParam("sub_type");
        if (TextUtils.isEmpty(subType)) {
            subType = null;
        }
        selectedTags.add(new ObjectTypeDTO(type, subType));
    }

    /**
     * Re-checks the tablet layout on every load and pushes a change to both the row factory and
     * the grouper before requesting. That way, rows built for the new results match the current
     * mode.
     */
    private void loadData(FilteredRequest filter) {
        boolean wideLayout = AppUtil.isTabletNotMasterDetail(fragment.getActivity(), fragment.getOptions());
        if (wideLayout != this.wideLayout) {
            this.wideLayout = wideLayout;
            rowFactory.setWideLayout(wideLayout);
            tileAdapter.setDetailed(this.wideLayout);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
        // The true flag on observeOn delays an error until earlier emissions have been delivered.
        disposables.add(host.getAppComponent()
            .createRecommendationsController()
            .getFilteredRecommendations(filter)
            .subscribeOn(MainSchedulers.io())
            .observeOn(BackgroundSchedulers.mainThread(), true)
            .subscribe(
                this::onDataLoaded,
                this::onDataError
            ));
    }

    /**
     * Only a tint of 0 fills the title, subtitle, image and button of state view 0. Without a
     * click action, the button is hidden. Any other tint just switches the empty view's state.
     */
    protected void showState(RecommendationAction action) {
        if (action.getTint() == 0) {
            emptyTitle.setText(action.getTitle());
            emptyTitle.setVisibility(View.VISIBLE);
            emptySubtitle.setText(action.getSubtitle());
            emptySubtitle.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(action.getIconRes());
            emptyImage.setVisibility(View.VISIBLE);
            View.OnClickListener li = action.getOnClickListener();
            if (li != null) {
                emptyButton.setText(action.getButtonTextRes());
                emptyButton.setOnClickListener(li);
                emptyButton.setVisibility(View.VISIBLE);
            } else {
                emptyButton.setVisibility(View.GONE);
            }
        }
        emptyView.setState(action.getTint());
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * A null bar is ignored. Otherwise the bar starts in the non-on-now mode and stays hidden
     * until a response reports hasOnNow.
     */
    @Override
    public void setBottomBar(BottomBarView bottomBar) {
        if (bottomBar == null) {
            return;
        }
        this.bottomBar = bottomBar;
        this.bottomBar.applyThemeDrawables();
        updateBottomBar(false, false);
    }

    @Override
    public void reload() {
        loadData(new FilteredRequest(screenKey, selectedTags, new Filter(null)));
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Clearing cancels running loads but keeps the container usable, so loads started after
        // onStop still deliver results.
        disposables.clear();
        dataLoader.dispose();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public BaseAdapter getAdapter() {
        return listAdapter;
    }

    /**
     * Login and reset events reach the two subscriber methods below only while registered, from
     * onRestart until onPause.
     */
    @Override
    public void onRestart() {
        EventBus.register(this);
    }

    @Override
    public void onBack() {
        dataLoader.clearSelection();
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
    }

    @Override
    public void attachTo(ViewGroup view) {
        host.createPresenter().createView(screenKey, selectedTags, view);
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        reload();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.ResetEvent event) {
        reload();
    }

    /**
     * The item counts as favourite when any selected tag has type "a". This, the attendee API and
     * the feature restriction set the empty state's content.
     */
    protected RecommendationAction buildEmptyState() {
        AttendeeApi api = AttendeeApi.getInstance();
        boolean matchingEnabled = ProductCore.getInstance()
            .getComponent(RecommendationsComponent.class)
            .createRecommendationsConfig()
            .isEnabled();
        boolean isFavorite = false;
        for(ObjectTypeDTO objectType : selectedTags) {
            if (objectType.getType().equals("a")) {
                isFavorite = true;
                break;
            }
        }

        RecommendationAction.RecommendationActionBuilder builder = new RecommendationAction.RecommendationActionBuilder(strings)
            .setAttendeeApi(api)
            .setFavorite(isFavorite)
            .setPending(FeatureRestrictions.getInstance().isFeatureAllowed(FeatureRestrictions.Feature.attendee_list));
        // The button action is chosen in order. It is the attendee login without a sync token,
        // otherwise the external login flow if one is required, otherwise tag selection for a
        // favourite view with an account and matching enabled. When none applies, there is no
        // action.
        if (!api.hasSyncToken()) {
            builder.setOnClickListener(this::startAttendeeLogin);
        } else if (api.requiresExternalLogin()) {
            builder.setOnClickListener(this::requestLogin);
        } else if (isFavorite && api.hasAccount() && matchingEnabled) {
            builder.setOnClickListener(RecommendationsPresenter::openTagsSelection);
        }
        return builder.build();
    }

    /**
     * Each call builds a new EmptyView and rebinds the text, image and button fields to its state
     * view 0. It then shows the initial empty state.
     */
    @Override
    public EmptyView getBottomBarView() {
        emptyView = EmptyView.Builder.from(new EmptyView(fragment.getActivity())).build();
        View inner = emptyView.getStateView(0);
        emptyTitle = inner.findViewById(RecommendationIds.emptyTitleId);
        emptySubtitle = inner.findViewById(RecommendationIds.emptySubtitleId);
        emptyImage = inner.findViewById(RecommendationIds.emptyImageId);
        emptyButton = inner.findViewById(RecommendationIds.emptyButtonId);
        showState(buildEmptyState());
        return emptyView;
    }

    /**
     * Protected factories let subclasses supply their own row factory, cell factory or grouper.
     * They are called from the constructor.
     */
    protected MatchGroupFactory createRowFactory(RecommendationCellFactory dataLoader, boolean wideLayout) {
        return new MatchGroupFactory(dataLoader, wideLayout);
    }

    protected RecommendationCellFactory createDataLoader(Activity activity, Nav screenConfig, String screenKey, List<ObjectTypeDTO> selectedTags) {
        return new RecommendationCellFactory(activity, screenConfig, screenKey, selectedTags);
    }

    protected MatchGrouper createTileAdapter(MatchViewModelMapper tileSource, List<ObjectTypeDTO> selectedTags, List<String> typeFilters, boolean wideLayout) {
        return new MatchGrouper(tileSource, selectedTags, typeFilters, wideLayout);
    }
}
