/*
 * Drives the database download for a main screen. onStart registers the controller as a
 * TitleListener and calls checkDbUpdates. That shows a one-time dialog for a new database, then
 * subscribes to two DatabaseUpdateUseCase streams: the update result and its progress state, both
 * observed on the main thread and held in one CompositeDisposable. Progress and errors fan out
 * through DownloadListeners to weakly held listeners, including this controller, whose onTitle and
 * onIndex hop to a background executor and then to the UI thread. onBack drops the listeners and
 * subscriptions, and EventBus registration between onRestart and onPause lets a RetryDatabaseEvent
 * rerun the check.
 */
package app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.extensions.FlowExtensionsKt;
import app.res2.StringRes;
import app.sync.BackgroundExecutor;
import app.ui.details.DownloadController;
import app.ui.details.MainHost;
import app.ui.details.TitleListener;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.wiring.AppComponent;
import app.wiring.UpgradeStrings;

import app.bus.EventBus;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.PreferencesStore;

import database.domain.DatabaseUpdateUseCase;
import database.error.DatabaseErrorMapper;
import database.error.HttpDatabaseUpdateError;

import dialogs.DownloadDialogFragment;
import events.RetryDatabaseEvent;
import app.progress.CopyStatus;
import snackbar.SnackbarBuilder;
import text.TextCheck;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

public class DbDownloadController implements DownloadController {

    private static final String TAG = "DBDownloadControllerImpl";
    private static final String DOWNLOAD_DIALOG_TAG = "download_dialog";
    /**
     * Preference key recording that the download dialog was shown, which limits the dialog to one
     * appearance while the preference persists.
     */
    private static final String PREF_DB_DOWNLOAD_DIALOG_SHOWN = "PREF_DB_DOWNLOAD_DIALOG_SHOWN";

    /**
     * Holds listeners only through weak references, so a dialog or host listener can be collected
     * without being removed first. Every access locks this instance.
     */
    private static class DownloadListeners {

        private final Set<WeakReference<TitleListener>> listenerSet = new HashSet<WeakReference<TitleListener>>();

        DownloadListeners(WeakReference<MainHost> viewRef) {

        }

        void addListener(TitleListener listener) {
            synchronized (this) {
                listenerSet.add(new WeakReference<TitleListener>(listener));
            }
        }

        synchronized void clearListeners() {
            listenerSet.clear();
        }

        /**
         * Cleared references are pruned with the iterator while notifying. Live listeners are
         * called on the caller's thread while the lock is held.
         */
        public synchronized void notifyError(String message) {

            Iterator<WeakReference<TitleListener>> itr = listenerSet.iterator();
            while (itr.hasNext()) {
                WeakReference<TitleListener> ref = itr.next();
                TitleListener l = ref.get();
                if (l == null) {
                    itr.remove();
                } else {
                    l.onTitle(message);
                }
            }
        }

        /**
         * Same pruning walk as notifyError, but forwarding the percentage to onIndex.
         */
        public void notifyProgress(int progress) {
            synchronized (this) {
                Iterator<WeakReference<TitleListener>> it = listenerSet.iterator();
                while (it.hasNext()) {
                    WeakReference<TitleListener> ref = it.next();
                    TitleListener l = ref.get();
                    if (l == null) {
                        it.remove();
                    } else {
                        l.onIndex(progress);
                    }
                }
            }

        }
    }

    private final Context context;
    private final WeakReference<MainHost> viewRef;
    private DownloadDialogFragment dialog;
    /**
     * Null after onBack until ensureListeners rebuilds it, which is why every use checks for null.
     */
    private DownloadListeners listeners;
    /**
     * clear disposes the current subscriptions but keeps the container usable, so fetchDbUpdate
     * and onBack can call it repeatedly.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DbDownloadController(MainHost view, Bundle savedInstanceState) {
        this.context = Controller.getAppContext();
        viewRef = new WeakReference<MainHost>(view);
        ensureListeners();

        // After recreation the FragmentManager has restored the dialog, so it is found by tag and
        // re-registered to keep receiving progress.
        if (savedInstanceState != null && view != null) {
            dialog = (DownloadDialogFragment) view.getSupportFragmentManager()
                    .findFragmentByTag(DOWNLOAD_DIALOG_TAG);
            if (dialog != null && listeners != null) {
                listeners.addListener(dialog);
            }
        }
    }

    /**
     * Logs every state. An HttpDatabaseUpdateError with status code 4016 opens the upgrade dialog;
     * any other error is mapped to text and passed to onTitle; a state without an error only logs.
     */
    private void handleUpdateResult(
            DatabaseErrorMapper mapper,
            DatabaseUpdateUseCase.UpdateState state
    ) throws Exception {
        AppLog.info(TAG, "checkForDbUpdate: " + state);

        Throwable err = state.getError();

        if (err != null) {
            if (err instanceof HttpDatabaseUpdateError
                    && ((HttpDatabaseUpdateError) err).getStatusCode() == 4016) {
                showDbDownloadError();
            } else {
                onTitle(mapper.map(err).getMessage());
            }
        }
    }

    /**
     * An error terminates this Rx subscription; only another fetchDbUpdate, from onStart or a
     * retry event, subscribes again.
     */
    private void handleUpdateError(
            DatabaseErrorMapper mapper,
            Throwable err
    ) throws Exception {
        onTitle(mapper.map(err).getMessage());
    }

    private void handleDbStatus(
            DatabaseErrorMapper mapper,
            Optional<DatabaseUpdateUseCase.UpdateState> statusOptional
    ) throws Exception {
        // get cannot throw here because the pipeline filters out empty Optionals before subscribe.
        DatabaseUpdateUseCase.UpdateState status = statusOptional.get();
        CopyStatus copyStatus = status.getProgress();
        // Percentages reach the listeners only while the copy is unfinished; for example 40
        // reaches the dialog's and this controller's onIndex as 40.
        if (listeners != null && !copyStatus.isDone()) {
            listeners.notifyProgress(copyStatus.getPercent());
        }

        if (status.isCompleted()) {
            ModelBootstrap.init(context, true);
        }

        if (status.getError() != null) {
            onTitle(mapper.map(status.getError()).getMessage());
        }
    }

    private void handleStatusError(
            DatabaseErrorMapper mapper,
            Throwable err
    ) throws Exception {
        onTitle(mapper.map(err).getMessage());
    }

    /**
     * Checks visibility so the delayed auto-dismiss does nothing if the dialog is already gone.
     */
    private void dismissDownloadDialog() {
        if (dialog != null && dialog.isVisible()) {
            this.dialog.dismiss();
        }
    }

    private static void openDownloadPage(Activity activity, String marketPageUrl, DialogInterface dialog, int which) {
        AppUtil.openLink(activity, marketPageUrl);
    }

    private static void noOpClick(DialogInterface dialog, int which) {
    }

    private static void showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void showSnackbar(String msg) {
        SnackbarBuilder.create()
                .message(msg)
                .show();
    }

    /**
     * Messages appear as snackbars only for a new database.
     */
    private static void showMessage(final String msg) {
        if (DatabaseAccess.isNewDatabase()) {
            AppUtil.runOnUiThread(() -> showSnackbar(msg));
        }
    }

    private void updateProgress(int progress) {
        MainHost v = getView();
        if (v != null) {
            v.setProgressPercent(progress);
        }
    }

    /**
     * The inverse of showMessage: host progress updates only for an existing database, while a new
     * database shows progress through the dialog instead.
     */
    private void postProgress(final int progress) {
        if (!DatabaseAccess.isNewDatabase()) {
            AppUtil.runOnUiThread(() -> updateProgress(progress));
        }
    }

    private void notifyDownloadError() {
        if (listeners != null) {
            final String msg = context.getString(StringRes.no_network_download);
            listeners.notifyError(msg);
        }
    }

    private void attachDialogListener() {
        MainHost view = getView();
        if (view != null) {
            TitleListener l = view.createTitleListener();
            if (l != null && listeners != null) {
                listeners.addListener(l);
            }
        }
    }

    private void checkDbUpdates() {
        // The dialog is attempted first, and the fetch runs in every case.
        if (DatabaseAccess.isNewDatabase()) {
            showDownloadDialog();
        }

        fetchDbUpdate();
    }

    private void fetchDbUpdate() {
        // Disposes earlier subscriptions so repeated starts or retries do not stack duplicate
        // observers.
        disposables.clear();

        final ProductCore core = ProductCore.getInstance();

        String settings = core.getComponent(AppInfoProvider.class)
                .getAppInfo()
                .getDatabaseUrl();

        // Without a database URL nothing subscribes, and any previous subscriptions are already
        // gone.
        if (TextUtils.isEmpty(settings)) {
            return;
        }

        final DatabaseUpdateUseCase eventFlow = core
                .getComponent(AppComponent.class)
                .provideEventFlow();

        DatabaseErrorMapper errorMapper = new DatabaseErrorMapper(context);

        final DatabaseUpdateUseCase.UpdateRequest request = new DatabaseUpdateUseCase.UpdateRequest(settings, false);

        // The first stream reports the update result and its errors; the second reports ongoing
        // state such as progress and completion.
        disposables.add(
                FlowExtensionsKt
                        .asObservable(eventFlow.updateDatabase(request))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> handleUpdateResult(errorMapper, state), err -> handleUpdateError(errorMapper, err))
        );

        disposables.add(
                FlowExtensionsKt
                        .asOptionalObservable(eventFlow.getState())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(Optional::isPresent)
                        .subscribe(statusOptional -> handleDbStatus(errorMapper, statusOptional), err -> handleStatusError(errorMapper, err))
        );
    }

    private MainHost getView() {
        return viewRef.get();
    }

    private void showDownloadDialog() {

        final MainHost view = getView();
        if (view == null) {
            return;
        }

        // Network availability is read before the dialog is shown, and an offline result is
        // reported after the listeners are attached.
        boolean hasNetwork = ApiSigning.isNetworkAvailable();

        // The flag is stored right after showing, so the dialog will not return even if the
        // download never completes.
        if (!PreferencesStore.getDefaultPreferences().getBoolean(PREF_DB_DOWNLOAD_DIALOG_SHOWN, false)) {
            FragmentManager fm = view.getSupportFragmentManager();
            dialog = new DownloadDialogFragment();
            dialog.show(fm, DOWNLOAD_DIALOG_TAG);
            if (listeners != null) {
                listeners.addListener(dialog);
            }

            // Auto-dismisses after 8000 ms on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(this::dismissDownloadDialog, 8000);
            PreferencesStore.getDefaultPreferences()
                    .putBoolean(PREF_DB_DOWNLOAD_DIALOG_SHOWN, true);
        }

        // The host's title listener is attached on every call, whether or not the dialog was
        // shown.
        attachDialogListener();

        if (!hasNetwork) {
            // Sends the no-network text to every listener, including this controller's onTitle.
            notifyDownloadError();
        }
    }

    private void ensureListeners() {
        if (listeners == null) {
            listeners = new DownloadListeners(viewRef);
        }

        // Register for TitleListener interface methods
        listeners.addListener(this);
    }

    @Override
    public void onTitle(String title) {
        // Hops to the background executor; showMessage then posts to the UI thread only when the
        // database is new.
        BackgroundExecutor.getInstance().execute(() -> showMessage(title));
    }

    /**
     * The store button is added only when a store URL exists, so otherwise the dialog offers only
     * dismissal; showing is posted to the UI thread.
     */
    public void showDbDownloadError() {

        MainHost view = getView();
        if (view == null) {
            return;
        }

        final ProductCore core = ProductCore.getInstance();

        final Activity activity = view.getActivity();

        UpgradeStrings strings = core
                .getComponent(AppComponent.class)
                .createUpgradeStrings();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(strings.getUpgradeTitle())
                .setMessage(strings.getUpgradeMessage())
                .setNegativeButton(strings.getDismissLabel(), DbDownloadController::noOpClick);

        final String marketUrl = core.
                getComponent(AppInfoProvider.class)
                .getAppInfo()
                .getStoreUrl();

        if (!TextCheck.isEmpty(marketUrl)) {
            builder
                    .setPositiveButton(
                            strings.getOpenStoreLabel(),
                            (DialogInterface dialog, int which) -> openDownloadPage(activity, marketUrl, dialog, which)
                    );
        }

        AppUtil.runOnUiThread(
                () -> showDialog(builder)
        );
    }

    @Override
    public void onIndex(final int progress) {
        // Follows the same thread path as onTitle, ending in postProgress.
        BackgroundExecutor.getInstance().execute(() -> DbDownloadController.this.postProgress(progress));
    }

    @Override
    public void onStart() {
        ensureListeners();
        checkDbUpdates();
    }

    @Override
    public void onRestart() {
        // Event bus registration here and removal in onPause bound when retry events are received.
        EventBus.register(this);
    }

    @Override
    public void onBack() {
        // Dropping the listener set releases every registered dialog and host listener at once.
        if (listeners != null) {
            listeners.clearListeners();
            listeners = null;
        }

        MainHost view = viewRef.get();
        if (view != null) {
            view.postHideProgress();
        }

        disposables.clear();
    }

    @Override
    public void onPause() {
        EventBus.unregister(this);
    }

    @io.Subscribe
    public void onRetryDBDownload(RetryDatabaseEvent event) {
        checkDbUpdates();
    }
}
