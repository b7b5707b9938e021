/*
 * Hands out a service interface of type T, where getService may throw DeadObjectException.
 */
package fusedlocation;

import android.os.DeadObjectException;
import android.os.IInterface;

public interface ServiceHolder<T extends IInterface> {
    void disconnect();

    T getService() throws DeadObjectException;
}
