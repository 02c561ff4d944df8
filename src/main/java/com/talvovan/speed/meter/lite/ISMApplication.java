/*
 * Holds the application instance and the process-wide singletons: one TrafficState, one
 * MainBroadcast, and an AppRegistrar that registers that receiver at most once. onCreate publishes
 * the instance first. It then registers the foreground receiver unless the "temp_exit" flag is set
 * in the "net" preferences. In every case it registers a new PermanentBroadcast for connectivity,
 * Wi-Fi supplicant, location provider and shutdown actions.
 */
package com.talvovan.speed.meter.lite;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import java.util.Locale;

import logging.LogHelper;

import app.feedback.TrafficState;

public final class ISMApplication extends Application {
  public final Locale locale;
  
  public ISMApplication() {
    super();
    Locale defaultLocale = Locale.getDefault();
    // The default locale is captured once at construction and is not updated afterwards.
    locale = defaultLocale;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    // This must come before both registrations, because they read the context from instance and
    // skip registering when it is null.
    ISMApplication.instance = this;
    if (!getSharedPreferences("net", 0).getBoolean("temp_exit", false)) {
      registrar.registerForegroundReceiver();
    }
    
    LogHelper.log("registerPermanentBroadcast");
    Context context = ISMApplication.instance;
    if (context != null) {
      PermanentBroadcast permanentBroadcast = new PermanentBroadcast();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
      filter.addAction("android.intent.action.ACTION_SHUTDOWN");
      filter.addAction("android.location.PROVIDERS_CHANGED");
      filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
      filter.setPriority(999);
      context.registerReceiver(permanentBroadcast, filter);
    }
  }
  
  public void onTerminate() {
    super.onTerminate();
  }
  
  public static final class AppRegistrar {
    public final Context getContext() {
      Context context = ISMApplication.instance;
      return context != null ? context.getApplicationContext() : null;
    }
    public final void registerForegroundReceiver() {
      LogHelper.log("registerMainBroadcast");
      // The flag is set before the null check, so a call made while instance is null still blocks
      // every later registration.
      if (ISMApplication.registeredReceiver)
        return;
      ISMApplication.registeredReceiver = true;
      Context context = ISMApplication.instance;
      if (context != null) {
        MainBroadcast mainBroadcast = ISMApplication.mainBroadcast;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.setPriority(999);
        context.registerReceiver(mainBroadcast, filter);
      }
    }
  }
  
  public static ISMApplication instance;
  public static final AppRegistrar registrar = new AppRegistrar();
  public static final TrafficState trafficState = new TrafficState();
  public static final MainBroadcast mainBroadcast = new MainBroadcast();
  public static boolean registeredReceiver;
}
