/*
 * Keeps the client's location registrations and mock-mode flag in step with the location manager
 * service. Most public calls first run serviceHolder.disconnect(), then fetch the service with
 * getService and send one parcel. Requests are sent as version 1 and removals as version 2.
 * Listener wrappers are cached per listener key, so a later removal can send the same binder.
 * removeAllUpdates walks all three maps, sends a removal for each entry, then clears them.
 */
package fusedlocation;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.k_2;
import com.google.android.gms.common.internal.j_2;
import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import yk.b_2;
import yk.c_2;

public final class LocationClientManager {
    /**
     * Holds the last value passed to setMockMode, assigned only after the remote call returns, so
     * a call that throws leaves it unchanged.
     */
    private boolean mockMode;
    /**
     * Each of the three maps is locked on itself whenever it is read or changed.
     */
    private final Map<k_2.a_2<c_2>, ListenerStub> updateListeners;
    private final Map<k_2.a_2<Object>, CallbackStub> callbackStubs;
    /**
     * Filled by getOrCreateListenerProxy and emptied by removeUpdatesForListener and
     * removeAllUpdates.
     */
    private final Map<k_2.a_2<b_2>, ListenerWrapper> clientListeners;
    private final ServiceHolder<LocationManagerService> serviceHolder;

    public LocationClientManager(Context context, ServiceHolder<LocationManagerService> serviceHolder) {
        this.mockMode = false;
        this.updateListeners = new HashMap();
        this.callbackStubs = new HashMap();
        this.clientListeners = new HashMap();
        this.serviceHolder = serviceHolder;
    }

    /**
     * Returns the wrapper cached under the holder's key b(), or creates and stores a new one. The
     * map lock makes two threads asking for the same key get one wrapper. Reusing the wrapper
     * means the binder sent at registration is the one later found for removal.
     */
    private final ListenerWrapper getOrCreateListenerProxy(k_2<b_2> listenerHolder) {
        ListenerWrapper getOrCreateListenerProxy;
        synchronized (this.clientListeners) {
            getOrCreateListenerProxy = this.clientListeners.get(listenerHolder.b());
            if (getOrCreateListenerProxy == null) {
                getOrCreateListenerProxy = new ListenerWrapper(listenerHolder);
            }
            this.clientListeners.put(listenerHolder.b(), getOrCreateListenerProxy);
        }
        return getOrCreateListenerProxy;
    }

    /**
     * Each map is handled under its own lock in turn, not all at once. If a remote call throws
     * partway, that map's remaining entries and every later map are left uncleared.
     */
    public final void removeAllUpdates() throws RemoteException {
        Iterator it;
        synchronized (this.updateListeners) {
            for (ListenerStub listener : this.updateListeners.values()) {
                // Null values are skipped rather than sent.
                if (listener != null) {
                    this.serviceHolder.getService().requestLocationUpdates(LocationRequestParcel.forListener(listener, null));
                }
            }
            this.updateListeners.clear();
        }
        synchronized (this.clientListeners) {
            for (ListenerWrapper clientListener : this.clientListeners.values()) {
                if (clientListener != null) {
                    this.serviceHolder.getService().requestLocationUpdates(LocationRequestParcel.forCallback(clientListener, null));
                }
            }
            this.clientListeners.clear();
        }
        synchronized (this.callbackStubs) {
            it = this.callbackStubs.values().iterator();
            while (it.hasNext()) {
                CallbackStub callback = (CallbackStub) it.next();
                if (callback != null) {
                    // Settings callbacks are removed through requestSettingsUpdates with version
                    // 2, no settings data, no service binder and only the callback binder set.
                    this.serviceHolder.getService().requestSettingsUpdates(new LocationSettingsParcel(2, null, callback.asBinder(), null));
                }
            }
            this.callbackStubs.clear();
        }
    }

    public final void removeUpdates(PendingIntent pendingIntent, FusedLocationCallback callback) throws RemoteException {
        this.serviceHolder.disconnect();
        // Removal parcel, version 2, carrying only the PendingIntent and the callback binder; a
        // null callback sends no callback binder.
        this.serviceHolder.getService().requestLocationUpdates(new LocationRequestParcel(2, null, null, pendingIntent, null, callback == null ? null : callback.asBinder()));
    }

    public final void requestUpdates(LocationRequest request, PendingIntent pendingIntent, FusedLocationCallback callback) throws RemoteException {
        this.serviceHolder.disconnect();
        // forRequest converts the public LocationRequest before it is packed into a version 1
        // parcel.
        this.serviceHolder.getService().requestLocationUpdates(new LocationRequestParcel(1, LocationRequestInternal.forRequest(request), null, pendingIntent, null, callback == null ? null : callback.asBinder()));
    }

    public final void requestUpdatesForListener(LocationRequestInternal request, k_2<b_2> listenerHolder, FusedLocationCallback callback) throws RemoteException {
        this.serviceHolder.disconnect();
        // The wrapper is cached before the service is fetched, so it stays in the map even if
        // getService or the remote call throws.
        ListenerWrapper listenerWrapper = getOrCreateListenerProxy(listenerHolder);
        LocationManagerService locationManagerService = this.serviceHolder.getService();
        LocationRequestParcel locationRequestParcel = new LocationRequestParcel(1, request, null, null, listenerWrapper.asBinder(), callback == null ? null : callback.asBinder());
        locationManagerService.requestLocationUpdates(locationRequestParcel);
    }

    public final void setMockMode(boolean isMockMode) throws RemoteException {
        this.serviceHolder.disconnect();
        this.serviceHolder.getService().setMockMode(isMockMode);
        // Assigned only after the remote call succeeds.
        this.mockMode = isMockMode;
    }

    public final void resetMockMode() throws RemoteException {
        // Makes a remote call only when mock mode was last set to true; when it is already false,
        // nothing is sent.
        if (this.mockMode) {
            setMockMode(false);
        }
    }

    public final void removeUpdatesForListener(k_2.a_2<b_2> listenerKey, FusedLocationCallback callback) throws RemoteException {
        this.serviceHolder.disconnect();
        j_2.k(listenerKey, "Invalid null listener key");
        synchronized (this.clientListeners) {
            // The wrapper leaves the map and is unregistered before the removal parcel is sent, so
            // it is gone from the map even if that call throws. An unknown key sends nothing.
            ListenerWrapper remove = this.clientListeners.remove(listenerKey);
            if (remove != null) {
                remove.unregister();
                this.serviceHolder.getService().requestLocationUpdates(LocationRequestParcel.forCallback(remove, callback));
            }
        }
    }
}
