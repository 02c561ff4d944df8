/*
 * Marker binder interface for app-event callbacks that declares no methods of its own.
 */
package app.ads;

import android.os.IInterface;

public interface AppEventListener extends IInterface {
}
