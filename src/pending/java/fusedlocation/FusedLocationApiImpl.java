/*
 * The a method builds a RequestUpdatesOperation from the request and PendingIntent, and the b
 * method builds a RemoveUpdatesOperation from the PendingIntent alone. Each method hands its
 * operation to the client's b method and returns what that call gives back.
 */
package fusedlocation;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import bk.c_2;
import yk.a_2;

public final class FusedLocationApiImpl implements a_2 {
    @Override
    public final c_2<Status> a(com.google.android.gms.common.api.d_2 client, LocationRequest request, PendingIntent pendingIntent) {
        return client.b(new RequestUpdatesOperation(this, client, request, pendingIntent));
    }

    @Override
    public final c_2<Status> b(com.google.android.gms.common.api.d_2 client, PendingIntent pendingIntent) {
        return client.b(new RemoveUpdatesOperation(this, client, pendingIntent));
    }
}
