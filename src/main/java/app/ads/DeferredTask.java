/*
 * Runnable that holds one of two deferred actions, chosen by kind. Kind 0 tells an
 * InitializationCallback's listener that initialization finished with an empty status list. Any
 * other kind destroys the ad manager behind an AdViewBase. InitializationCallback posts kind 0 to
 * the main thread handler.
 */
package app.ads;

import android.os.RemoteException;

import adview.AdViewBase;
import sdk.AdLog;
import sdk.CrashReporter;
import sdk.InitializationListener;

import java.util.Collections;
import java.util.Objects;

public final class DeferredTask implements Runnable {
    public final Object target;
    /**
     * Chooses the branch in run. The target must match it: an InitializationCallback for 0 and an
     * AdViewBase for anything else, or the cast fails.
     */
    public final int kind;

    public DeferredTask(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                InitializationListener listener = ((InitializationCallback) this.target).callback;
                // If no listener was ever set, the task reports nothing.
                if (listener != null) {
                    try {
                        listener.onInitialized(Collections.emptyList());
                        return;
                    } catch (RemoteException e) {
                        // A remote failure ends the task without being rethrown.
                        AdLog.isLoggable(5);
                        return;
                    }
                } else {
                    return;
                }
            default:
                AdViewBase adView = (AdViewBase) this.target;
                try {
                    AdViewManager manager = adView.before;
                    // A null manager throws NullPointerException here. The IllegalStateException
                    // handler below does not catch it.
                    Objects.requireNonNull(manager);
                    try {
                        AdManager adManager = manager.after;
                        if (adManager != null) {
                            adManager.destroy();
                        }
                    } catch (RemoteException e2) {
                        AdLog.logException(e2);
                    }
                } catch (IllegalStateException e3) {
                    CrashReporter.getInstance(adView.getContext()).report(e3, "BaseAdView.destroy");
                }
                return;
        }
    }
}
