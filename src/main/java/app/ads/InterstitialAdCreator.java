/*
 * AdCreationTask that offers three ways to produce an interstitial ad manager. It can use the
 * factory's service factory with number 2, call a ClientApi, or fall back to a FallbackAdManager
 * after logging a "no_ads_fallback" event for the "interstitial" flow.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import sdk.AdapterCreator;
import wrapper.ObjectHolder;

public final class InterstitialAdCreator extends AdCreationTask {
    public final Context context;
    public final AdSizeParcel adSize;
    public final String adUnitId;
    public final AdapterCreator adRequest;
    public final AdManagerFactory manager;

    public InterstitialAdCreator(AdManagerFactory adManagerFactory, Context context, AdSizeParcel adSizeParcel, String str, AdapterCreator adapterCreator) {
        this.manager = adManagerFactory;
        this.context = context;
        this.adSize = adSizeParcel;
        this.adUnitId = str;
        this.adRequest = adapterCreator;
    }

    public final Object createWithFactory() throws RemoteException {
        return this.manager.serviceFactory.create(this.context, this.adSize, this.adUnitId, this.adRequest, 2);
    }

    public final Object createFallback() {
        AdManagerFactory.reportNoAdsFallback(this.context, "interstitial");
        return new FallbackAdManager();
    }

    public final Object createWithClientApi(ClientApi clientApi) throws RemoteException {
        // The context is wrapped in an ObjectHolder so it can be passed through the ClientApi
        // call.
        return clientApi.createInterstitialAdManager(new ObjectHolder<>(this.context), this.adSize, this.adUnitId, this.adRequest);
    }
}
