package com.selbero.azimov;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import androidx.fragment.app.FragmentActivity;

import app.bus.EventBus;
import app.config.AppConfig;
import app.event.EventAccessResult;
import app.events.Nav;
import app.event2.ErrorDialogPresenter;
import app.multievent.MultiEventComponent;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import schedulers.MainSchedulers;
import app.extensions.FlowExtensionsKt;
import app.schedule2.ScheduleDatabaseStartupUseCase;
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupState;
import app.wiring.AppComponent;
import app.database.data.Database;
import database.error.DatabaseErrorMapper;
import app.navigation.NavigationComponent;
import io.Subscribe;
import io.reactivex.subjects.BehaviorSubject;
import navigation2.NavMenuProvider;
import messages.DataReadyEvent;

/**
 * The screen the app starts on until it is initialised: it loads the event's model, then hands on
 * to the main screen with the path it was asked to open (the "navigation" extra).
 */
public class Loader extends FragmentActivity {

    /** Whether the model is loaded; cleared to make the next start load it again. */
    public static boolean appInitialized = false;

    /** The pending check of the event's access, ended with the screen. */
    private Disposable accessCheck;

    /** The activity that initialises the app: the configured loader class. */
    public static Class<?> getMainActivityClass() {
        return AppConfig.getLoaderClass();
    }

    public static Class<?> getLoaderClass() {
        return AppConfig.getLoaderClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Loader that starts on a loaded model gets no reset for the event whose database is open
        // (the event picker's choice of an event held here loads it before this starts; a shortcut
        // into the running app): it goes on to the main screen.
        boolean loaded = appInitialized;
        EventBus.register(this);
        // With no event selected yet, the event is checked and selected first (the built-in event
        // code, or with the picker on the first public event); a refused one shows why.
        AppInfoProvider info = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        String current = info.getAppInfo().getEventCode();
        Single<EventAccessResult> access = current == null || current.isEmpty()
                ? ProductCore.getInstance().getComponent(MultiEventComponent.class).createProgramSource().observeResult()
                : Single.just(EventAccessResult.Complete);
        accessCheck = access.onErrorReturnItem(EventAccessResult.ErrorInvalidEvent)
                .subscribeOn(MainSchedulers.io())
                .observeOn(MainSchedulers.mainThread())
                .subscribe(result -> {
                    if (result == EventAccessResult.Complete) {
                        String code = info.getAppInfo().getEventCode();
                        Database open = ProductCore.getInstance().getComponent(AppComponent.class).createLocalSource().getCurrentDatabase();
                        if (loaded && open != null && open.getGroup().equals(code)) openMain(); else load(code);
                    } else {
                        new ErrorDialogPresenter(this).showFailureDialog(result, (dialog, which) -> finish());
                    }
                });
    }

    /**
     * The event's schedule database is opened (copied or downloaded if missing); the model loads as
     * it opens (AppLifecycleInitializer resets it for each new database). One that can't be opened
     * (its start-up ends on an error, or fails) shows the database error's message and closes the
     * screen, as a refused event does.
     */
    private void load(String eventCode) {
        FlowExtensionsKt.asOptionalObservable(ProductCore.getInstance().getComponent(AppComponent.class).createDatabaseStore()
                .openDatabase(new ScheduleDatabaseStartupUseCase.StartupRequest(eventCode)))
                .subscribeOn(MainSchedulers.io())
                .lastElement()
                .filter(state -> state.get() instanceof StartupState.Error)
                .map(state -> ((StartupState.Error) state.get()).getReason())
                .onErrorReturn(error -> error)
                .observeOn(MainSchedulers.mainThread())
                .subscribe(error -> {
                    if (!isDestroyed()) new ErrorDialogPresenter(this).showErrorDialog("", new DatabaseErrorMapper(this).map(error).getMessage(), (dialog, which) -> finish());
                });
    }

    @Subscribe
    public void onDataReady(DataReadyEvent event) {
        appInitialized = true;
        // The main screen opens on the menu that the model's reset reloads from the event's
        // database, after this event; the menu held now was read before.
        BehaviorSubject<NavMenuProvider> menu = (BehaviorSubject<NavMenuProvider>) ProductCore.getInstance()
                .getComponent(NavigationComponent.class).getStateObservable();
        NavMenuProvider held = menu.getValue();
        menu.filter(state -> state != held).firstElement()
                .observeOn(MainSchedulers.mainThread())
                .subscribe(state -> openMain());
    }

    private void openMain() {
        Intent intent = new Intent(this, DualPanelActivity.class);
        Uri navigation = getIntent().getParcelableExtra("navigation");
        // A path asked for is opened; none (an empty one) leaves the main screen to open the menu's default.
        if (navigation != null && !TextUtils.isEmpty(new Nav(navigation).getPath())) {
            intent.putExtra("navigation", navigation);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(this);
        if (accessCheck != null) accessCheck.dispose();
        super.onDestroy();
    }
}
