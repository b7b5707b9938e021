/*
 * Wraps the client and the request in a FlushOperation with no tag, and returns whatever the
 * client's a method gives for it.
 */
package fusedlocation;

import bk.c_2;
import yk.e_2;
import yk.g_2;
import yk.i_2;

public final class FlushLocationsApiImpl implements i_2 {
    @Override
    public final c_2<g_2> a(com.google.android.gms.common.api.d_2 client, e_2 request) {
        FlushOperation operation = new FlushOperation(this, client, request, null);
        return client.a(operation);
    }
}
