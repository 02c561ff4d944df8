/*
 * AdCreationTask that produces a search ad manager. It can use the factory's service factory with
 * number 3, call a ClientApi, or fall back to a FallbackAdManager after logging a
 * "no_ads_fallback" event for the "search" flow.
 */
package app.ads;

import android.content.Context;
import android.os.RemoteException;

import wrapper.ObjectHolder;

public final class SearchAdCreator extends AdCreationTask {
    public final Context context;
    public final AdSizeParcel adSize;
    public final String adUnitId;
    public final AdManagerFactory manager;

    public SearchAdCreator(AdManagerFactory adManagerFactory, Context context, AdSizeParcel adSizeParcel, String str) {
        this.manager = adManagerFactory;
        this.context = context;
        this.adSize = adSizeParcel;
        this.adUnitId = str;
    }

    public final Object createWithFactory() throws RemoteException {
        // Unlike the interstitial creator, this has no adapter creator, so null is passed in its
        // place.
        return this.manager.serviceFactory.create(this.context, this.adSize, this.adUnitId, null, 3);
    }

    public final Object createFallback() {
        AdManagerFactory.reportNoAdsFallback(this.context, "search");
        return new FallbackAdManager();
    }

    public final Object createWithClientApi(ClientApi clientApi) throws RemoteException {
        return clientApi.createSearchAdManager(new ObjectHolder<>(this.context), this.adSize, this.adUnitId);
    }
}
