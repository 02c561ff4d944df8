/*
 * Ad manager returned when no working one can be created. Its setters ignore their arguments, and
 * getHandle, getAdUnitId, getResponseInfo, getAdSize and getVideoController return null. loadAd
 * logs that the required services are missing or out of date and posts a LoadFailedTask to the
 * main thread. setListener keeps the listener in the after field, where that task can reach it
 * through this instance.
 */
package app.ads;

import sdk.AdLog;
import sdk.MainThread;
import wrapper.ObjectHandle;

public final class FallbackAdManager extends AdManagerStub {
    /**
     * Written only by setListener. The LoadFailedTask posted by loadAd receives this manager, so
     * it can read this field.
     */
    public PreferenceItem after;

    public final void setAdMetadataListener(AdMetadataListener adMetadataListener) {
    }

    public final void setAppEventListener(AppEventListener appEventListener) {
    }

    public final void loadAdWithCallback(AdRequestParcel adRequestParcel, LoadCallback loadCallback) {
    }

    public final void setVideoOptions(VideoOptions videoOptions) {
    }

    public final void setHandle(ObjectHandle objectHandle) {
    }

    public final void destroy() {
    }

    /**
     * Returns false at once and reports the failure later on the main thread, so callers see it
     * only after loadAd has returned.
     */
    public final boolean loadAd(AdRequestParcel adRequestParcel) {
        AdLog.log("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        MainThread.handler.post(new LoadFailedTask(this));
        return false;
    }

    public final void resume() {
    }

    public final void setAdSize(AdSizeParcel adSizeParcel) {
    }

    public final void setImmersiveMode(boolean z) {
    }

    /**
     * This and the other getters return null, so callers must cope with a missing handle, ad unit
     * id, response info, size and video controller.
     */
    public final ObjectHandle getHandle() {
        return null;
    }

    public final String getAdUnitId() {
        return null;
    }

    public final ResponseInfo getResponseInfo() {
        return null;
    }

    public final AdSizeParcel getAdSize() {
        return null;
    }

    public final void setCorrelator(Correlator correlator) {
    }

    public final void setClickListener(ClickListener clickListener) {
    }

    public final void setListener(PreferenceItem preferenceItem) {
        this.after = preferenceItem;
    }

    public final VideoController getVideoController() {
        return null;
    }

    public final void pause() {
    }

    public final void setManualImpressionsEnabled(boolean z) {
    }
}
