/*
 * Base class for the Robolectric tests. It gives them the app's two preference files, fakes for
 * the active network, the Wi-Fi details and the traffic counters, a way to start the service, and
 * control of the main looper's clock. Tests set the network and counters first, then start the
 * activity and the service, then advance time with seconds so the ticks run. Before each test the
 * stored day is set to today. After each test the static state of the service, application,
 * receivers and shared traffic state is reset, so one test cannot leak into the next.
 */
package com.talvovan.speed.meter.lite;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.feedback.TrafficState;
import app.settings.feedback.LockscreenNotifications;

import static org.robolectric.Shadows.shadowOf;

/** Android's part in the tests: network, counters, service start and looper time. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences net() {
        return app().getSharedPreferences("net", Context.MODE_PRIVATE);
    }

    /**
     * The archive of past days, keyed by "1" for mobile or "2" for Wi-Fi, followed by the day key.
     */
    protected SharedPreferences netdate() {
        return app().getSharedPreferences("netdate", Context.MODE_PRIVATE);
    }

    /** The stored key of the day that many days before today. */
    protected static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Locale.US keeps the key in ASCII digits whatever the default locale is; 1 gives
        // yesterday's key.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    protected void wifi(String ssid, int rssi) {
        // Wi-Fi also becomes the active network, so the connectivity checks and the Wi-Fi details
        // agree.
        network(ConnectivityManager.TYPE_WIFI);
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    protected void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * The mobile counters get the same values as the totals, so all traffic looks mobile.
     */
    protected static void counters(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setMobileRxBytes(rx);
        ShadowTrafficStats.setMobileTxBytes(tx);
    }

    /** Creates and starts the service as Android does after startForegroundService. */
    protected SpeedMeterService startService() {
        Intent started = shadowOf(app()).getNextStartedService();
        // When nothing queued a start, a plain intent for the service is used.
        if (started == null) started = new Intent(app(), SpeedMeterService.class);
        SpeedMeterService service = Robolectric.buildService(SpeedMeterService.class, started).create().startCommand(0, 1).get();
        // Idling runs whatever create and startCommand left on the main looper before the test
        // goes on.
        ShadowLooper.idleMainLooper();
        return service;
    }

    protected static void seconds(int n) {
        // Advances the main looper's clock by n seconds, running every message that falls due in
        // that span.
        ShadowLooper.idleMainLooper(n, TimeUnit.SECONDS);
    }

    protected Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    protected static String title(Notification n) {
        // String.valueOf turns a missing extra into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    protected static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    protected String iconName(Notification n) {
        return app().getResources().getResourceEntryName(n.getSmallIcon().getResId());
    }

    /** The stored day is today, so no rollover runs unless a test asks for one. */
    @Before
    public void storedDayIsToday() {
        net().edit().putString("date", day(0)).apply();
    }

    /** Android ends the process between runs; the app's static state is cleared as that would. */
    @After
    public void endProcess() {
        // Removes queued message 1 from the service's handler before the instance is dropped.
        if (SpeedMeterService.instance != null) SpeedMeterService.instance.handler.removeMessages(1);
        SpeedMeterService.instance = null;
        ISMApplication.registeredReceiver = false;
        ScreenBroadcast.screenOn = true;
        LockscreenNotifications.showChannelCreated = false;
        LockscreenNotifications.hideChannelCreated = false;
        TrafficStats1.ifaceName = null;
        // The traffic state is a static shared by all tests, so each of its fields is put back by
        // hand.
        TrafficState n = ISMApplication.trafficState;
        n.prefs = null;
        n.mobilePending = n.wifiPending = n.totalBaseline = n.rxBaseline = n.txBaseline = n.mobilePeak = n.wifiPeak = 0;
        n.mobileToday = n.wifiToday = 0;
        n.mobileConnected = n.wifiConnected = n.unknownConnected = false;
        n.signalText = "";
        n.ssid = null;
        n.previousDelta = 56;
    }
}
