/*
 * Marker binder interface for video lifecycle callbacks that declares no methods of its own.
 */
package app.ads;

import android.os.IInterface;

public interface VideoLifecycleCallbacks extends IInterface {
}
