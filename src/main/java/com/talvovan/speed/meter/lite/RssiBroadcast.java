/*
 * Turns Wi-Fi signal-strength broadcasts into a percentage label on the shared TrafficState. It
 * only does this while a SpeedMeterService instance exists and Wi-Fi is marked connected.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.feedback.TrafficState;

public final class RssiBroadcast extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // The instance is read as a static, and a null value makes the receiver ignore the broadcast.
    SpeedMeterService service = SpeedMeterService.instance;
    boolean notifyWifi;
    if (service != null) {
      notifyWifi = ISMApplication.trafficState.wifiConnected;
    } else {
      notifyWifi = false;
    }
    if (notifyWifi) {
      // Assuming min = -100 and max = -55
      int newRssi = intent.getIntExtra(
        "newRssi",
        -100
      );
      TrafficState trafficState;
      // Integer division: -70 gives 100*30/45 = 66, shown as "66%". -50 gives 111, which is capped
      // to "100%". -100 or lower gives 0 or less, which sets an empty label.
      int percent = 100 * (newRssi + 100) / 45;
      if (percent > 100) {
        trafficState = null;
        SpeedMeterService service_ = SpeedMeterService.instance;
        if (service_ != null) {
          trafficState = ISMApplication.trafficState;
        }
        if (trafficState != null)
          trafficState.signalText = "100%";
      } else if (percent <= 0) {
        trafficState = null;
        SpeedMeterService service_ = SpeedMeterService.instance;
        if (service_ != null) {
          trafficState = ISMApplication.trafficState;
        }
        if (trafficState != null)
          trafficState.signalText = "";
      } else {
        trafficState = null;
        SpeedMeterService service_ = SpeedMeterService.instance;
        if (service_ != null) {
          trafficState = ISMApplication.trafficState;
        }
        if (trafficState != null)
          trafficState.setSignalText(
            percent + "%"
          );
      }
    }
  }
}
