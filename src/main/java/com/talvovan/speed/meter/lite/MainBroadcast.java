/*
 * Starts SpeedMeterService as a foreground service each time a registered broadcast arrives, after
 * logging its action. A null context is ignored, and a null intent is logged as a null action.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import logging.LogHelper;

public final class MainBroadcast extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    LogHelper.log("MainBroadcast %s", intent != null ? intent.getAction() : null);
    if (context == null)
      return;
    Intent mIntent = new Intent(context, SpeedMeterService.class);
    ContextCompat.startForegroundService(context, mIntent);
  }
}
