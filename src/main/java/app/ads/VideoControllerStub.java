/*
 * Server-side binder stub for video control. Its only working transactions store and return a
 * VideoLifecycleCallbacks object. Every other known code fails the call with RemoteException, and
 * unknown codes return false. Both working codes cast this to VideoControllerImpl and go through
 * its lock, so the setter and the getter see the same callbacks value across binder threads.
 */
package app.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import sdk.BaseStub;
import sdk.ParcelHelper;
import sdk.VideoControllerImpl;

public abstract class VideoControllerStub extends BaseStub implements VideoController {
    public static final int RESERVED;

    static {
        RESERVED = 0;
    }

    public VideoControllerStub() {
        super("com.google.android.gms.ads.internal.client.IVideoController");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        // Codes 1 to 13 are recognised. Only 8 and 11 succeed, each writing a no-exception reply
        // and then returning true.
        switch (i) {
            case 1:
                throw new RemoteException();
            case 2:
                throw new RemoteException();
            // Code 3 reads its int argument and checks that no data remains before it fails like
            // the others.
            case 3: {
                ClassLoader classLoader = ParcelHelper.classLoader;
                parcel.readInt();
                ParcelHelper.enforceNoData(parcel);
                throw new RemoteException();
            }
            case 4:
                throw new RemoteException();
            case 5:
                throw new RemoteException();
            case 6:
                throw new RemoteException();
            case 7:
                throw new RemoteException();
            case 8: {
                IBinder readStrongBinder = parcel.readStrongBinder();
                VideoLifecycleCallbacks callbacks;
                // A null binder clears the stored callbacks. For a binder in the same process,
                // queryLocalInterface returns the object itself, which is used directly. A remote
                // binder is wrapped in a proxy.
                if (readStrongBinder == null) {
                    callbacks = null;
                } else {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
                    if (queryLocalInterface instanceof VideoLifecycleCallbacks) {
                        callbacks = (VideoLifecycleCallbacks) queryLocalInterface;
                    } else {
                        callbacks = new VideoLifecycleCallbacksProxy(readStrongBinder);
                    }
                }
                ParcelHelper.enforceNoData(parcel);
                VideoControllerImpl controller = (VideoControllerImpl) this;
                // The update is taken under the controller's lock, so a later code 11 read on
                // another thread sees the new value.
                synchronized (controller.lock) {
                    controller.callbacks = callbacks;
                }
                parcel2.writeNoException();
                break;
            }
            case 9:
                throw new RemoteException();
            case 10:
                throw new RemoteException();
            case 11: {
                VideoControllerImpl controller = (VideoControllerImpl) this;
                VideoLifecycleCallbacks callbacks;
                synchronized (controller.lock) {
                    callbacks = controller.callbacks;
                }
                // The no-exception header is written first and the interface second, which may be
                // null, so the caller must read them in that order.
                parcel2.writeNoException();
                ParcelHelper.writeInterface(parcel2, callbacks);
                break;
            }
            case 12:
                throw new RemoteException();
            case 13:
                throw new RemoteException();
            default:
                return false;
        }
        return true;
    }
}
