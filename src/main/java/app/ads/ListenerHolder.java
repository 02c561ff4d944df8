/*
 * Binder listener stub that holds one AdEventListener, fixed when the holder is built.
 */
package app.ads;

import adview.AdEventListener;

public final class ListenerHolder extends AdListenerStub {
    public final AdEventListener listener;

    public ListenerHolder(AdEventListener adEventListener) {
        this.listener = adEventListener;
    }
}
