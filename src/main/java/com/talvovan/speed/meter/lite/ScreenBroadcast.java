/*
 * Reacts to screen broadcasts for the running SpeedMeterService. Screen-off stops the handler's
 * message 1 and saves traffic totals, and any other action restarts that message. The static
 * screenOn flag makes the off path run only on a change from on to off.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import logging.LogHelper;

import app.feedback.ServiceRefreshTask;
import app.feedback.TrafficState;

public final class ScreenBroadcast extends BroadcastReceiver {
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action == null)
      return;
    
    LogHelper.log("DEBUG::ScreenBroadcast onReceive: " + action);
    
    SpeedMeterService service = SpeedMeterService.instance;
    if (service == null)
      return;
    
    if (TextUtils.isEmpty(action))
      return;
    
    if ("android.intent.action.SCREEN_OFF".equals(
      intent.getAction()
    )) {
      // Totals are saved only for connection types marked connected. An exception from
      // unregistering is swallowed, so the flag below is still updated.
      if (ScreenBroadcast.screenOn) {
        service.handler.removeMessages(
          1
        );
        
        TrafficState trafficState = ISMApplication.trafficState;
        if (trafficState.mobileConnected) {
          trafficState.saveMobileTotal(
            context
          );
        }
        
        if (trafficState.wifiConnected) {
          trafficState.saveWifiTotal(
            context
          );
        }
        
        try {
          service.receiverManager.unregisterRssi(
            context
          );
        } catch (Exception ignored) {
        }
      }
      ScreenBroadcast.screenOn = false;
    } else {
      // Any action other than screen-off is treated as screen on.
      ScreenBroadcast.screenOn = true;
      // Removing message 1 before sending it keeps a single pending copy in the queue.
      service.handler.removeMessages(
        1
      );
      service.handler.sendEmptyMessage(
        1
      );
      
      ISMApplication.trafficState.previousDelta = 56L;
      
      // RSSI updates are re-registered on every such action, whatever the previous value of
      // screenOn.
      service.receiverManager.registerRssi(
        context
      );
      service.handler.post(
        new ServiceRefreshTask(
          context
        )
      );
    }
  }
  
  public static boolean screenOn = true;
}
