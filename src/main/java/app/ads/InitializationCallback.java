/*
 * Settings manager used when the real one could not be created. initialize logs that fact and
 * posts a DeferredTask of kind 0, which later reports an empty status list to the listener stored
 * by setInitializationListener. The other setters are ignored, and getStatuses returns an empty
 * list.
 */
package app.ads;

import sdk.AdLog;
import sdk.AdapterCreator;
import sdk.InitializationListener;
import sdk.MainThread;
import wrapper.ObjectHandle;

import java.util.Collections;
import java.util.List;

public final class InitializationCallback extends SettingsManagerStub {
    /**
     * Read on the main thread by DeferredTask. If it is still null when that task runs, nothing is
     * reported.
     */
    public InitializationListener callback;

    public InitializationCallback() {
    }

    public final void initialize() {
        AdLog.log("The initialization is not processed because MobileAdsSettingsManager is not created successfully.");
        MainThread.handler.post(new DeferredTask(this, 0));
    }

    public final void setInitializationListener(InitializationListener listener) {
        this.callback = listener;
    }

    public final void bindHandle(ObjectHandle objectHandle) {
    }

    public final List getStatuses() {
        return Collections.emptyList();
    }

    public final void setAdapterCreator(AdapterCreator adapterCreator) {
    }
}
