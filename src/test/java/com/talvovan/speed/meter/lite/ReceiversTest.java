/*
 * Drives the app's broadcast receivers under Robolectric. Each test seeds the preference stores
 * reached through net() and netdate(), then posts a broadcast with send(), which runs the main
 * looper until delivery ends. It then checks the stored values, the shared
 * ISMApplication.trafficState, and the services, activities and alarms the receivers started.
 * startedService() removes each entry it returns, so a later call sees only starts made after the
 * earlier one. Tests that call startService() end with service.onDestroy() to tear the running
 * service down.
 */
package com.talvovan.speed.meter.lite;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;

import java.util.Calendar;

import app.feedback.TrafficState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 13: the receivers, as Android delivers their broadcasts. */
public class ReceiversTest extends HostTest {
    /**
     * sendBroadcast only queues the delivery. Idling the main looper runs the receiver before the
     * caller's asserts, so every test checks a finished result.
     */
    private void send(Intent intent) {
        app().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void send(String action) {
        send(new Intent(action));
    }

    /**
     * Gives the class name of the next started service, or null when none is queued; the entry is
     * consumed by the call.
     */
    private String startedService() {
        Intent i = shadowOf(app()).getNextStartedService();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void dayRolloverArchivesTheDayMovesTheCycleAndSchedulesTheNext() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -5);
        // Today's totals are bytes, here 50 and 10 MiB. The archive keys pair prefix "1" with
        // today1 (mobile) and prefix "2" with today2 (Wi-Fi).
        net().edit().putString("date", day(1)).putFloat("today1", 50 * 1048576f).putFloat("today2", 10 * 1048576f)
                .putInt("startingDay", start.get(Calendar.DAY_OF_MONTH)).putInt("startingMonth", start.get(Calendar.MONTH))
                .putBoolean("MainInForeground", true).apply();
        netdate().edit().putFloat("1" + day(2), 5f).putFloat("1" + day(6), 7f).apply();
        send(new Intent(app(), PermanentBroadcast.class).setAction("com.example.ACTION_DATE_CHANGED").setPackage(app().getPackageName()));

        // The rollover stores the 50 and 10 MiB as 50 and 10 under day(1) and zeroes today1. The
        // month total of 55 is the 5 from day(2) plus those 50.
        assertEquals(50f, netdate().getFloat("1" + day(1), 0), 0f);
        assertEquals(10f, netdate().getFloat("2" + day(1), 0), 0f);
        assertEquals(day(0), net().getString("date", null));
        assertEquals(0f, net().getFloat("today1", -1), 0f);
        // This cycle began five days ago: the day six days ago is not in it.
        assertEquals(55f, net().getFloat("thismonthmob", 0), 0f);
        // The next rollover alarm must be scheduled, and MainInForeground set to true makes the
        // receiver start MainActivity.
        assertNotNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishedCycleMovesTheStartOnByAPeriod() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        // plan_type 2 is the custom plan. As the comment below shows, plan_period 6 means a
        // seven-day period, so the stored value is one less than the length.
        net().edit().putInt("plan_type", 2).putInt("plan_period", 6)
                .putInt("startingDay", start.get(Calendar.DAY_OF_MONTH)).putInt("startingMonth", start.get(Calendar.MONTH)).apply();
        netdate().edit().putFloat("1" + day(2), 5f).putFloat("1" + day(4), 7f).apply();
        // A time change alone makes the receiver re-check the cycle start.
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        // A seven-day period that began ten days ago: the current one began three days ago.
        start.add(Calendar.DATE, 7);
        assertEquals(start.get(Calendar.DAY_OF_MONTH), net().getInt("startingDay", 0));
        assertEquals(start.get(Calendar.MONTH), net().getInt("startingMonth", 0));
        // Only day(2) falls inside a cycle that began three days ago, so the total is 5 and
        // day(4)'s 7 is left out.
        assertEquals(5f, net().getFloat("thismonthmob", 0), 0f);
    }

    @Test
    public void networkChangeRefreshesTheStateTakesASessionReferenceAndStartsTheService() {
        net().edit().putFloat("today1", 5 * 1048576f).putFloat("today2", 9 * 1048576f).apply();
        // A mobile connection with counters at 1000 received and 300 sent; these readings become
        // the new baselines.
        network(ConnectivityManager.TYPE_MOBILE);
        counters(1000, 300);
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        TrafficState state = ISMApplication.trafficState;
        assertTrue(state.mobileConnected);
        assertEquals(1000, state.rxBaseline);
        assertEquals(300, state.txBaseline);
        // The session reference copies the stored mobile total for today, 5 MiB, at the moment of
        // the change.
        assertEquals(5 * 1048576f, net().getFloat("session_usage_ref", 0), 0f);
        assertEquals(SpeedMeterService.class.getName(), startedService());
    }

    @Test
    public void bootAfterAnOsUpgradeResetsInterfacesRollsOverAndStartsTheService() {
        // The boot replaces the stored droid_ver with Build.VERSION.SDK_INT, puts both nonzero
        // interface indexes back to 0 and clears safe_shutdown. The stale date makes it roll the
        // day over.
        net().edit().putBoolean("safe_shutdown", true).putInt("droid_ver", 30).putInt("wifi_interface", 3).putInt("mob_interface", -10)
                .putString("date", day(1)).putFloat("today1", 1048576f).apply();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(0, net().getInt("wifi_interface", -1));
        assertEquals(0, net().getInt("mob_interface", -1));
        assertEquals(Build.VERSION.SDK_INT, net().getInt("droid_ver", 0));
        assertFalse(net().getBoolean("safe_shutdown", true));
        // The 1 MiB left in today1 is archived as 1 for day(1).
        assertEquals(1f, netdate().getFloat("1" + day(1), 0), 0f);
        assertEquals(SpeedMeterService.class.getName(), startedService());

        // With temp_exit set, the boot receiver starts nothing. The null relies on the first start
        // having already been consumed by startedService().
        net().edit().putBoolean("temp_exit", true).apply();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(startedService());
    }

    @Test
    public void shutdownSavesTheTotalsAndStopsTheService() {
        network(ConnectivityManager.TYPE_MOBILE);
        SpeedMeterService service = startService();
        // Shutdown adds the pending byte counts from the shared state to the stored day totals,
        // which start at 0 here, so 4096 and 1024 land unchanged.
        ISMApplication.trafficState.mobilePending = 4096;
        ISMApplication.trafficState.wifiPending = 1024;
        send(Intent.ACTION_SHUTDOWN);
        assertEquals(4096f, net().getFloat("today1", 0), 0f);
        assertEquals(1024f, net().getFloat("today2", 0), 0f);
        assertTrue(net().getBoolean("safe_shutdown", false));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
    }

    @Test
    public void providersChangedRefreshesOnlyWithLocationAndGps() {
        network(ConnectivityManager.TYPE_MOBILE);
        SpeedMeterService service = startService();
        wifi("Home", -70);
        // GPS is on but fine-location permission is not yet granted, so the first broadcast must
        // leave Wi-Fi unrefreshed.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        send(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertFalse(ISMApplication.trafficState.wifiConnected);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        send(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertTrue(ISMApplication.trafficState.wifiConnected);
        // The SSID comes back wrapped in quotes.
        assertEquals("\"Home\"", String.valueOf(ISMApplication.trafficState.ssid));
        service.onDestroy();
    }

    @Test
    public void screenOffStopsTicksAndSavesAndScreenOnResumes() {
        network(ConnectivityManager.TYPE_MOBILE);
        net().edit().putFloat("today1", 1000f).putFloat("today2", 7000f).apply();
        SpeedMeterService service = startService();
        ISMApplication.trafficState.mobilePending = 500;
        // Screen off removes tick message 1, unregisters the receivers and saves the pending
        // bytes. Mobile becomes 1000 + 500 = 1500, and Wi-Fi stays at 7000.
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(service.handler.hasMessages(1));
        assertFalse(service.receiverManager.registered);
        assertEquals(1500f, net().getFloat("today1", 0), 0f);
        assertEquals(7000f, net().getFloat("today2", 0), 0f);

        ISMApplication.trafficState.mobilePending = 250;
        // Screen on restarts the ticks and the registration and saves again: 1500 + 250 = 1750.
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(service.handler.hasMessages(1));
        assertTrue(service.receiverManager.registered);
        assertEquals(1750f, net().getFloat("today1", 0), 0f);
    }

    @Test
    public void wifiSignalBecomesAPercentage() {
        wifi("Home", -90);
        SpeedMeterService service = startService();
        Intent rssi = new Intent(WifiManager.RSSI_CHANGED_ACTION);
        // The same Intent is reused, so each putExtra replaces EXTRA_NEW_RSSI. -70 dBm gives 66%,
        // -40 gives 100%, and -101 gives empty text.
        send(rssi.putExtra(WifiManager.EXTRA_NEW_RSSI, -70));
        assertEquals("66%", ISMApplication.trafficState.signalText);
        seconds(1);
        // After one tick the notification text ends with the quoted SSID and the percentage.
        assertTrue(text(notification(1)).endsWith("\"Home\" 66%"));
        send(rssi.putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
        assertEquals("100%", ISMApplication.trafficState.signalText);
        send(rssi.putExtra(WifiManager.EXTRA_NEW_RSSI, -101));
        assertEquals("", ISMApplication.trafficState.signalText);
        service.onDestroy();
    }

    @Test
    public void upgradeRestartsTheServiceUnlessTheUserExited() {
        // setPackage restricts the broadcast to this app's own receivers.
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        assertEquals(SpeedMeterService.class.getName(), startedService());
        net().edit().putBoolean("temp_exit", true).apply();
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        assertNull(startedService());
    }

    @Test
    public void dataRequestFromAnAppWithAnUnknownCertificateGetsNothing() {
        // Installs another package whose signing certificate the app does not recognise and stores
        // a day of 50. After the fetch request, none of the broadcasts sent may be the data reply.
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[]{new Signature("0123456789abcdef")});
        PackageInfo other = new PackageInfo();
        other.packageName = "com.talvovan.speed.meter";
        other.signingInfo = signing;
        shadowOf(app().getPackageManager()).installPackage(other);
        netdate().edit().putFloat("1" + day(1), 50f).apply();
        send(new Intent("com.ism.fetch.lite.data").setPackage(app().getPackageName()));
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            assertFalse("com.ism.get.lite.data".equals(sent.getAction()));
        }
    }
}
