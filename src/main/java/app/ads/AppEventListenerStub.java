/*
 * Server-side binder stub that unmarshals incoming app-event transactions and passes them to the
 * listener of the implementing subclass.
 */
package app.ads;

import android.os.Parcel;
import android.os.RemoteException;

import sdk.AppEventListenerImpl;
import sdk.BaseStub;
import sdk.ParcelHelper;

public abstract class AppEventListenerStub extends BaseStub implements AppEventListener {
    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    public AppEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAppEventListener");
    }

    /**
     * Only code 1 is handled. It reads the name, then the data string, checks that no data is
     * left, forwards both and writes a no-exception reply. Any other code returns false as
     * unhandled. The cast requires the concrete stub to be an AppEventListenerImpl.
     */
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        if (i == 1) {
            String name = parcel.readString();
            String data = parcel.readString();
            ParcelHelper.enforceNoData(parcel);
            ((AppEventListenerImpl) this).listener.onAppEvent(name, data);
            parcel2.writeNoException();
            return true;
        }
        return false;
    }
}
