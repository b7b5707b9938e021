/*
 * Binder callback that takes the Status out of each StatusResult it receives and passes it to the
 * holder's a method.
 */
package fusedlocation;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.e_2;

final class ResultCallback extends FusedLocationCallbackStub {
    private final e_2<Status> resultHolder;

    public ResultCallback(e_2<Status> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onResult(StatusResult result) {
        this.resultHolder.a(result.getStatus());
    }
}
