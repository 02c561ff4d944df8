/*
 * Client-side binder proxy that wraps a remote IBinder as VideoLifecycleCallbacks.
 * VideoControllerStub creates one when callbacks arrive from another process.
 */
package app.ads;

import android.os.IBinder;

import sdk.BaseProxy;

public final class VideoLifecycleCallbacksProxy extends BaseProxy implements VideoLifecycleCallbacks {
    public VideoLifecycleCallbacksProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
    }
}
