/*
 * Restarts the speed meter foreground service after the app's package is replaced, unless the
 * "temp_exit" setting in "net" is true; any other action is logged and ignored.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import logging.LogHelper;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent != null ? intent.getAction() : null;
        // The action is logged for every broadcast, including the ones that are then ignored.
        LogHelper.log(action);
        if (!Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MY_PACKAGE_REPLACED")) {
            return;
        }
        SharedPreferences sharedPreferences = context != null ? context.getSharedPreferences("net", 0) : null;
        if (sharedPreferences == null) {
            return;
        }
        // temp_exit defaults to false, so the service is restarted unless that flag was stored as
        // true.
        if (!sharedPreferences.getBoolean("temp_exit", false)) {
            Intent intent2 = new Intent(context, SpeedMeterService.class);
            ContextCompat.startForegroundService(context, intent2);
        }

    }
}
