/*
 * Reads received and transmitted byte counters, for all traffic or for mobile traffic only, and
 * picks the source by an integer type. Types 0 and -5 use Android's TrafficStats. For mobile
 * counters, -10 reads a configured interface through native code, and every other type is passed
 * to the native library loaded in the static block.
 */
package com.talvovan.speed.meter.lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

public class TrafficStats1 {

  static {
    try {
      // If loading fails, the error is swallowed here, and any later call to one of the native
      // methods throws UnsatisfiedLinkError.
      System.loadLibrary("traffic_interface1");
    }
    catch (UnsatisfiedLinkError e) {
    }
  }
  // Custom mobile interface name, read once from the settings.
  public static String ifaceName = null;

  public static native long getIfaceRxByte(String iface);

  public static native long getIfaceTxByte(String iface);

  private static native long getTotalRxByte(int type);

  private static native long getTotalTxByte(int type);

  private static native long getMobileRxByte(int type);

  private static native long getMobileTxByte(int type);

  /**
   * -10 has no special meaning for totals; it reaches the native call with the type passed through
   * unchanged.
   */
  public static long getTotalTx(int type) {
    switch (type) {
      case -5:
      case 0:
        return TrafficStats.getTotalTxBytes();
      case -10:
      case 1:
      default:
        return getTotalTxByte(type);
    }
  }

  public static long getTotalRx(int type) {
    switch (type) {
      case -5:
      case 0:
        return TrafficStats.getTotalRxBytes();
      case -10:
      case 1:
      default:
        return getTotalRxByte(type);
    }
  }

  public static long getMobileTx(int type) {
    switch (type) {
      case -5:
      case 0:
        return TrafficStats.getMobileTxBytes();
      case -10:
        // The interface name is cached in the static field on first use and shared with
        // getMobileRx. If no context is available, "n" is cached and the setting is never read
        // later.
        if (ifaceName == null) {
          ISMApplication.AppRegistrar holder = ISMApplication.registrar;
          if (holder.getContext() == null) {
            ifaceName = "n";
          } else {
            Context context = holder.getContext();
            SharedPreferences settings = context.getSharedPreferences("net", 0);
            ifaceName = settings.getString("custom_mob_iface", "n");
          }
        }
        return getIfaceTxByte(ifaceName);
      case 1:
      default:
        return getMobileTxByte(type);
    }
  }

  public static long getMobileRx(int type) {
    switch (type) {
      case -5:
      case 0:
        return TrafficStats.getMobileRxBytes();
      case -10:
        // Same lazy lookup as in getMobileTx; whichever method runs first fills the cache for
        // both.
        if (ifaceName == null) {
          ISMApplication.AppRegistrar holder = ISMApplication.registrar;
          if (holder.getContext() == null) {
            ifaceName = "n";
          } else {
            Context context = holder.getContext();
            SharedPreferences settings = context.getSharedPreferences("net", 0);
            ifaceName = settings.getString("custom_mob_iface", "n");
          }
        }
        return getIfaceRxByte(ifaceName);
      case 1:
      default:
        return getMobileRxByte(type);
    }

  }
}
