/*
 * Client-side binder proxy that wraps a remote IBinder under the app-event listener interface
 * descriptor.
 */
package app.ads;

import android.os.IBinder;

import sdk.BaseProxy;

public final class AppEventListenerProxy extends BaseProxy implements AppEventListener {
    public AppEventListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAppEventListener");
    }
}
