/*
 * Fans analytics calls out to a set of listeners through RxJava schedulers. Calls made before
 * start() finishes are held in a deque; start() runs onStart on every listener and, on completion,
 * flushPending replays the held calls in order. While the component's config reports analytics
 * disabled, schedule drops every call, whether it would be queued or sent. shutdown() discards
 * held calls and subscriptions, then sends onStop to every listener.
 */
package analytics;

import app.account.User;
import app.analytics.AnalyticsComponent;
import app.tracking.ScreenViewEvent;
import app.tracking.TrackEvent;
import app.tracking.TrackedEvent;
import app.util.AppLog;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import scheduler.BackgroundSchedulers;

import schedulers.MainSchedulers;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.functions.Consumer;

import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnalyticsManager {
    private final Set<AnalyticsListener> listeners = new HashSet();
    /**
     * Starts true so calls queue until flushPending clears it; shutdown also clears it.
     */
    private final AtomicBoolean queueCalls = new AtomicBoolean(true);
    private final Deque<Consumer<AnalyticsListener>> pending = new LinkedList();
    private final AnalyticsComponent component;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public AnalyticsManager(AnalyticsComponent component) {
        this.component = component;
    }

    public void shutdown() {
        queueCalls.set(false);
        pending.clear();
        disposables.clear();
        // The completion action clears disposables, so the onStop subscription itself is removed
        // once all listeners have stopped.
        disposables.add(Observable.fromIterable(listeners).subscribeOn(MainSchedulers.lifecycle()).observeOn(MainSchedulers.lifecycle()).subscribe(AnalyticsListener::onStop, AnalyticsManager::logError, disposables::clear));
    }

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void resetListeners() {
        schedule(AnalyticsListener::reset, false);
    }

    public void start() {
        disposables.add(Observable.fromIterable(listeners).subscribeOn(MainSchedulers.lifecycle()).observeOn(BackgroundSchedulers.scheduler()).subscribe(AnalyticsListener::onStart, AnalyticsManager::logError, this::flushPending));
    }

    private synchronized void flushPending() throws Exception {
        queueCalls.set(false);
        // Replayed calls all pass false, so they go to the main delivery scheduler even if they
        // were first scheduled for background, as trackScreen calls are.
        while (!pending.isEmpty()) {
            // pending is filled with push at the head and drained from the tail, so held calls go
            // out oldest first.
            schedule(pending.pollLast(), false);
        }
    }

    public void trackEvent(TrackEvent event) {
        schedule((listener) -> listener.onEvent(event), false);
    }

    public void trackScreen(ScreenViewEvent model) {
        // Only screen views pass true and run on the background scheduler; every other call is
        // delivered on the main delivery scheduler.
        schedule((listener) -> listener.onScreen(model), true);
    }

    public void trackPurchase(TrackedEvent event) {
        schedule((listener) -> listener.onPurchase(event), false);
    }

    public void trackUser(User user) {
        schedule((listener) -> listener.onUser(user), false);
    }

    private static void logError(Throwable throwable) {
        AppLog.verbose("AnalyticsManager", throwable.getMessage());
    }

    private synchronized void schedule(Consumer<AnalyticsListener> call, boolean background) {
        if (component.getConfig().isEnabled()) {
            // Calls are held back until start() has reached every listener.
            if (queueCalls.get()) {
                pending.push(call);
            } else {
                Scheduler main = MainSchedulers.delivery();
                Scheduler scheduler = background ? BackgroundSchedulers.scheduler() : main;
                // Each call runs once per listener in HashSet order, which is not fixed; an
                // exception from one listener ends that stream, so it is logged and the later
                // listeners in that pass are skipped.
                disposables.add(Observable.fromIterable(listeners).subscribeOn(MainSchedulers.dispatch()).observeOn(scheduler).subscribe(call, AnalyticsManager::logError));
            }
        }
    }
}
