/*
 * Client-side binder proxy that wraps a remote IBinder under the video controller interface
 * descriptor.
 */
package app.ads;

import android.os.IBinder;

import sdk.BaseProxy;

public final class VideoControllerProxy extends BaseProxy implements VideoController {
    public VideoControllerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IVideoController");
    }
}
