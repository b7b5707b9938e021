/*
 * Base for binder proxies. Subclasses get a request parcel from obtainParcel, already stamped with
 * the interface descriptor, and write their arguments into it. They then hand it to
 * transactAndRead, which sends it and rethrows any exception the remote side wrote into the reply.
 */
package fusedlocation;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BaseProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainParcel() {
        Parcel p = Parcel.obtain();
        p.writeInterfaceToken(this.descriptor);
        return p;
    }

    protected final void transactAndRead(int code, Parcel p) throws RemoteException {
        Parcel replyParcel = Parcel.obtain();
        try {
            this.binder.transact(code, p, replyParcel, 0);
            replyParcel.readException();
        } finally {
            // Both parcels are recycled even when the call throws, so a caller must not touch the
            // request parcel after passing it here.
            p.recycle();
            replyParcel.recycle();
        }
    }
}
