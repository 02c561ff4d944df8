/*
 * Holds the shared traffic state: counter baselines and peaks, pending amounts, day totals,
 * connection flags, and Wi-Fi signal and SSID text. The day totals are persisted in the "net"
 * preferences under "today1" for mobile and "today2" for Wi-Fi. refreshTraffic is the main entry.
 * It flushes pending amounts through the two save methods, reloads the totals and interface
 * indexes, sets the connection flags from the active network, and takes new baselines from the
 * counters of that network type. It also pushes formatted totals into the service instance when
 * one exists.
 */
package app.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.R;
import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.lite.TrafficStats1;

import common.IconStyle;

/*
 * Traffic counters, daily totals ("today1" mobile, "today2" Wi-Fi) and the Wi-Fi signal/SSID
 * text of the current network, backed by the "net" preferences.
 */
public final class TrafficState {
    public long txBaseline;
    public long rxBaseline;
    public long totalBytes;
    public long totalBaseline;
    public CharSequence ssid;
    /**
     * Amounts not yet persisted; each save method adds its pending amount to the stored day total,
     * then resets it to 0.
     */
    public long wifiPending;
    public boolean unknownConnected;
    public boolean mobileConnected;
    public long previousDelta = 56;
    public boolean wifiConnected;
    public long mobilePeak;
    public long rxBytes;
    public long wifiPeak;
    public float wifiToday;
    public long txBytes;
    public int wifiInterface;
    public int mobileInterface;
    public long mobilePending;
    public SharedPreferences prefs;
    public String signalText = "";
    public float mobileToday;
    public String signalLabel;

    /**
     * Reads the mobile receive and transmit counters for the given interface index and stores
     * their sum.
     */
    public final void updateTrafficCounters(int iface) {
        rxBytes = TrafficStats1.getMobileRx(iface);
        txBytes = TrafficStats1.getMobileTx(iface);
        totalBytes = txBytes + rxBytes;
    }

    /**
     * Opens the preferences only once. The given context is preferred, then the registrar's, and
     * prefs stays null if both are null.
     */
    public final void ensurePrefs(Context ctx) {
        if (prefs == null) {
            Context base = ctx != null ? ctx : ISMApplication.registrar.getContext();
            prefs = base != null ? base.getSharedPreferences("net", 0) : null;
        }
    }

    // Reloads the saved day totals, the connection type and the traffic baseline of the active network,
    // and for Wi-Fi the signal percentage and a shortened SSID.
    public final void refreshTraffic(Context ctx) {
        // Setting prefs here lets the two saves below, called with null, use it without the
        // registrar fallback.
        if (prefs == null) {
            prefs = ctx.getSharedPreferences("net", 0);
        }
        previousDelta = 56;
        SpeedMeterService.SpeedFormatter sf = SpeedMeterService.formatter;
        SpeedMeterService instance = SpeedMeterService.instance;
        if (instance != null) {
            // The service's refresh count restarts at 0 on each refresh; previousDelta also
            // returns to 56.
            instance.refreshCount = 0;
        }
        SharedPreferences netPrefs = ctx.getSharedPreferences("net", 0);
        mobileInterface = netPrefs.getInt("mob_interface", 0);
        wifiInterface = netPrefs.getInt("wifi_interface", 0);
        // Flushing pending amounts before the reload means the totals read below already include
        // them.
        saveWifiTotal(null);
        saveMobileTotal(null);
        Object obj = ctx.getSystemService("connectivity");
        ConnectivityManager cm = obj instanceof ConnectivityManager ? (ConnectivityManager) obj : null;
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        if (networkInfo != null) {
            // A type other than mobile or Wi-Fi sets only unknownConnected.
            // With no active network all three flags are false and the last branch below runs.
            int type = networkInfo.getType();
            boolean mobile = type == ConnectivityManager.TYPE_MOBILE;
            mobileConnected = mobile;
            boolean wifi = type == ConnectivityManager.TYPE_WIFI;
            wifiConnected = wifi;
            unknownConnected = (mobile || wifi) ? false : true;
        } else {
            mobileConnected = false;
            wifiConnected = false;
            unknownConnected = false;
            signalText = "";
            ssid = "";
        }
        // Pending is set to 0 again after the reload. Totals divided by 1024 are formatted into
        // the service only while an instance exists.
        wifiToday = netPrefs.getFloat("today2", 0.0f);
        wifiPending = 0;
        instance = SpeedMeterService.instance;
        if (instance != null) {
            instance.wifiTotal = sf.formatSpeed(wifiToday / 1024);
        }
        mobileToday = netPrefs.getFloat("today1", 0.0f);
        mobilePending = 0;
        float combinedMobileTotalMb2 = mobileToday + 0;
        instance = SpeedMeterService.instance;
        if (instance != null) {
            instance.mobileTotal = sf.formatSpeed(combinedMobileTotalMb2 / 1024);
        }
        instance = SpeedMeterService.instance;
        SpeedUpdateHandler h = instance != null ? instance.handler : null;
        // The service handler's carry value is reloaded from "thismonthmob" only when both the
        // instance and its handler exist.
        if (h != null) h.carryMb = netPrefs.getFloat("thismonthmob", 0.0f);
        if (wifiConnected) {
            // The Wi-Fi baseline uses the total counters of the stored Wi-Fi interface index.
            rxBaseline = TrafficStats1.getTotalRx(wifiInterface);
            txBaseline = TrafficStats1.getTotalTx(wifiInterface);
            totalBaseline = rxBaseline + txBaseline;
            // The peak keeps the largest baseline seen so far and never decreases here.
            wifiPeak = Long.max(totalBaseline, wifiPeak);
            Context serviceContext = SpeedMeterService.instance;
            Object systemService = serviceContext != null ? serviceContext.getSystemService("wifi") : null;
            WifiManager wifiManager = systemService instanceof WifiManager ? (WifiManager) systemService : null;
            String pct;
            // Maps RSSI (about -100..-55 dBm) onto 0..100 %.
            int signalLevel = wifiManager != null ? (wifiManager.getConnectionInfo().getRssi() + 100) * 100 / 45 : -1;
            if (signalLevel > 100) {
                pct = "100%";
            } else {
                if (signalLevel < 0) {
                    pct = "";
                } else {
                    pct = signalLevel + "%";
                }
            }
            signalText = pct;
            if (wifiManager != null) {
                ssid = wifiManager.getConnectionInfo().getSSID();
            }
            CharSequence sel = ssid;
            // A missing SSID, an empty one, or the platform's "<unknown ssid>" placeholder is
            // replaced by two spaces plus the cached signal label string.
            if (sel == null || sel.equals("") || ssid.equals("<unknown ssid>")) {
                CharSequence cached = signalLabel;
                if (cached == null) {
                    signalLabel = ctx.getString(R.string.rssi_signal);
                    cached = signalLabel;
                }
                ssid = "  " + cached;
            }
            SpeedMeterService netContext = SpeedMeterService.instance;
            int mode = netContext != null ? netContext.mode : 0;
            int maxSsidLength;
            // Mode 0 maps to -1 and a limit of 10. Otherwise the style's case from StyleCaseMap
            // gives 18 for case 1 and 10 for all others.
            switch (mode == 0 ? -1 : TrafficState.StyleCaseMap.caseByStyle[IconStyle.ordinal(mode)]) {
                case 1:
                    maxSsidLength = 18;
                    break;
                case -1:
                case 2:
                case 3:
                default:
                    maxSsidLength = 10;
                    break;
            }
            CharSequence sel2 = ssid;
            if (sel2 != null) {
                int n = sel2.length();
                // Example with a limit of 10: "\"HomeNetwork5G\"" has length 15, so the quotes are
                // stripped to HomeNetwork5G, and its first 7 characters plus ".." give
                // "HomeNet..".
                if (n > maxSsidLength) {
                    int c = String.valueOf(ssid).charAt(0);
                    if (c == '\"') {
                        sel2 = ssid;
                        ssid = sel2 != null ? sel2.subSequence(1, n - 1) : null;
                    }
                    ssid = ssid.subSequence(0, maxSsidLength - 3) + "..";
                }
            }
        } else {
            if (mobileConnected) {
                SpeedMeterService instance2 = SpeedMeterService.instance;
                if (instance2 != null) {
                    instance2.hasTelephony = true;
                }
                // On mobile, the service is marked as having telephony, and the baselines come
                // from the mobile counters of the stored mobile interface index.
                rxBaseline = TrafficStats1.getMobileRx(mobileInterface);
                txBaseline = TrafficStats1.getMobileTx(mobileInterface);
                totalBaseline = rxBaseline + txBaseline;
                mobilePeak = Long.max(totalBaseline, mobilePeak);
                signalText = "";
                ssid = "";
            } else {
                // For an unknown type or no network, the total counters are read with -5 as the
                // index and the peaks are left unchanged.
                rxBaseline = TrafficStats1.getTotalRx(-5);
                txBaseline = TrafficStats1.getTotalTx(-5);
                totalBaseline = rxBaseline + txBaseline;
                signalText = "";
                ssid = "";
            }
        }
    }

    /**
     * If prefs cannot be opened, nothing changes and pending is kept. Otherwise, for example, a
     * stored 100.0 plus a pending 25 writes 125.0 and resets pending to 0.
     */
    public final void saveMobileTotal(Context ctx) {
        ensurePrefs(ctx);
        SharedPreferences prefs = this.prefs;
        if (prefs != null) {
            float oldValue = prefs.getFloat("today1", 0.0f);
            mobileToday = oldValue + mobilePending;
            mobilePending = 0;
            prefs.edit().putFloat("today1", mobileToday).apply();
        }
    }

    /**
     * This is the Wi-Fi counterpart of saveMobileTotal, working on "today2" and wifiPending.
     */
    public final void saveWifiTotal(Context ctx) {
        ensurePrefs(ctx);
        SharedPreferences prefs = this.prefs;
        if (prefs != null) {
            float oldValue = prefs.getFloat("today2", 0.0f);
            wifiToday = oldValue + wifiPending;
            wifiPending = 0;
            prefs.edit().putFloat("today2", wifiToday).apply();
        }
    }

    // Called once location permission and GPS are both on: the Wi-Fi name is readable again.
    public final void startLocationUpdates(Context ctx) {
        // A full refresh also re-reads the SSID, so the name shows once it is readable.
        refreshTraffic(ctx);
    }

    public final void setSignalText(String signalText) {
        this.signalText = signalText;
    }

    public static final class StyleCaseMap {
        public static final int[] caseByStyle;

        static {
            // The array is sized from IconStyle.values(3). Ordinals 0, 1 and 2 map to cases 1, 2
            // and 3, and any further slot stays 0, which falls to the default limit of 10.
            int size = IconStyle.values(3).length;
            caseByStyle = new int[size];
            caseByStyle[0] = 1;
            caseByStyle[1] = 2;
            caseByStyle[2] = 3;
        }
    }
}
