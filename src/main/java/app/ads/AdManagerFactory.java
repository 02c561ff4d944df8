/*
 * Holds the collaborators that the ad creator tasks reach through it: a service factory, settings,
 * a helper and a config manager. The static report method logs a "no_ads_fallback" event through
 * the shared ServiceRegistry. createAdLoader builds an AdLoader by running an AdLoaderTask.
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;

import sdk.AdLoader;
import sdk.AdSession;
import sdk.AdapterCreator;
import sdk.ConfigManager;

public final class AdManagerFactory {
    /**
     * Creator tasks call this to build ad managers, passing their own number as the last argument:
     * 2 from InterstitialAdCreator, 3 from SearchAdCreator.
     */
    public final AdManagerCreator serviceFactory;
    public final SettingsFactory settings;
    public final AdsHelper adsHelper;
    public final ConfigManager configManager;
    public AdSession adManager;

    public AdManagerFactory(AdManagerCreator serviceFactory, AdsHelper adsHelper, SettingsFactory settings, ConfigManager configManager) {
        this.serviceFactory = serviceFactory;
        this.adsHelper = adsHelper;
        this.settings = settings;
        this.configManager = configManager;
    }

    /**
     * Called from the creators' fallback paths. The action names the flow, such as "interstitial"
     * or "search", and is logged under the key "flow" beside the fixed action value.
     */
    public static void reportNoAdsFallback(Context context, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "no_ads_fallback");
        bundle.putString("flow", action);
        ServiceRegistry registry = ServiceRegistry.instance;
        registry.reporter.logEvent(context, registry.versionInfo.version, bundle);
    }

    public final AdLoader createAdLoader(Context context, AdapterCreator adRequest) {
        // The task is given the context twice, once when built and once to execute. Its result is
        // cast to AdLoader, so execute must return one or the cast throws ClassCastException.
        return (AdLoader) new AdLoaderTask(context, adRequest).execute(context, false);
    }
}
