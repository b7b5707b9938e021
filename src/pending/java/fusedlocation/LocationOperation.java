/*
 * Base for operations whose result is a bare status: d returns the given Status itself as the g_2
 * result, without wrapping it.
 */
package fusedlocation;

import com.google.android.gms.common.api.Status;

import bk.g_2;
import yk.d_2;

abstract class LocationOperation extends d_2.a_2 {
    public LocationOperation(com.google.android.gms.common.api.d_2 client) {
        super(client);
    }

    @Override
    public g_2 d(Status status) {
        return status;
    }
}
