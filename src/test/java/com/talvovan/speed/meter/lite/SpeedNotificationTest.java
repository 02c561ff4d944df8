/*
 * Runs SpeedMeterService's tick on simulated traffic counters and reads back the posted
 * notifications. counters() sets the cumulative bytes received and sent, and seconds() lets ticks
 * run. Each tick turns the change since the previous tick into speed text, an icon and pending day
 * totals in ISMApplication.trafficState. The tests pin speed formatting in bytes and bits, the
 * data-limit usage text, the threshold for saving, the dropping of counter resets and removal of
 * the notification on destroy.
 */
package com.talvovan.speed.meter.lite;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the speed notification and the day's pending totals, tick by tick. */
public class SpeedNotificationTest extends HostTest {
    /**
     * Every test runs with telephony reported as present.
     */
    @Before
    public void telephony() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    @Test
    public void wifiTickShowsDownAndUpAndTheWifiTotalAndSavesToTheWifiDay() {
        net().edit().putBoolean("show_up_and_down", true).putFloat("today1", 10 * 1048576f).putFloat("today2", 20 * 1048576f).apply();
        wifi("Home", -70);
        counters(1_000_000, 200_000);
        SpeedMeterService service = startService();
        assertEquals(2, service.mode);
        // The first tick after the start command measures against the baseline that it took.
        seconds(1);
        assertEquals("Down: 0 B/s   Up: 0 B/s   \"Home\" 66%", title(notification(1)));

        // 20×1024 bytes down and 1024 up in one second give 20 KB/s and 1 KB/s. That is 21 KB in
        // all, and the icon is wkb021.
        counters(1_000_000 + 20 * 1024, 200_000 + 1024);
        seconds(1);
        Notification n = notification(1);
        assertEquals("Down: 20 KB/s   Up: 1 KB/s   \"Home\" 66%", title(n));
        assertEquals("Mobile: 10 MB   Wi-Fi: 20 MB", text(n));
        assertEquals("wkb021", iconName(n));

        // Past 4,000,000 pending bytes the Wi-Fi day is saved at once; the mobile day stays.
        counters(1_000_000 + 20 * 1024 + 4_500_000, 200_000 + 1024);
        seconds(1);
        // Pending Wi-Fi reached 20,480 + 1,024 + 4,500,000 = 4,521,504 bytes, over the threshold.
        // today2 becomes 20 MiB plus that amount, about 24.3 MB.
        assertEquals(20 * 1048576f + 20 * 1024 + 1024 + 4_500_000, net().getFloat("today2", 0), 1f);
        assertEquals(10 * 1048576f, net().getFloat("today1", 0), 0f);
        assertEquals("Mobile: 10 MB   Wi-Fi: 24.3 MB", text(notification(1)));
    }

    @Test
    public void mobileTickShowsTheMobileTotalAndTheDataLimitUsage() {
        net().edit().putBoolean("show_up_and_down", true).putFloat("today1", 100 * 1048576f).putFloat("today2", 20 * 1048576f)
                .putInt("limit", 1000).putFloat("thismonthmob", 400f).apply();
        network(ConnectivityManager.TYPE_MOBILE);
        counters(3_000_000, 1_000_000);
        SpeedMeterService service = startService();

        // This tick's 1 MiB down raises the mobile total to 101 MB, and 400 in thismonthmob plus
        // 101 makes 501. 501 of the 1000 limit is 50.1%.
        counters(3_000_000 + 1048576, 1_000_000 + 512);
        seconds(1);
        Notification n = notification(1);
        assertEquals("Down: 1 MB/s   Up: 512 B/s    501 MB (50.1%) used", title(n));
        assertEquals("Mobile: 101 MB   Wi-Fi: 20 MB", text(n));

        // From the limit on, the usage turns into a warning with a whole percentage.
        service.limit = 400;
        // With the limit at 400, 502 MB is 125.5%, shown rounded as 126%. Upload did not change,
        // so Up is 0 B/s.
        counters(3_000_000 + 2 * 1048576, 1_000_000 + 512);
        seconds(1);
        assertEquals("Down: 1 MB/s   Up: 0 B/s    Warning: 502 MB (126%) used", title(notification(1)));
    }

    @Test
    public void aCounterResetAndTheJumpAfterItAreDropped() {
        wifi("Home", -60);
        counters(50_000_000, 10_000_000);
        startService();
        // Counters below the baseline count as a reset, and the speed shows 0.
        counters(1_000, 1_000);
        seconds(1);
        assertEquals("Speed: 0 B/s   \"Home\" 88%", title(notification(1)));
        // The jump right after the reset is dropped as well, so no bytes become pending.
        counters(8_000_000, 1_000);
        seconds(1);
        assertEquals("Speed: 0 B/s   \"Home\" 88%", title(notification(1)));
        assertEquals(0, ISMApplication.trafficState.wifiPending);
    }

    @Test
    public void bitsAndTheSpeedAndDownOnlyStyles() {
        net().edit().putBoolean("Use_bits", true).apply();
        network(ConnectivityManager.TYPE_MOBILE);
        counters(100_000, 100_000);
        SpeedMeterService service = startService();
        counters(100_000 + 10 * 1024, 100_000);
        seconds(1);
        // 10×1024 bytes in a second is 81,920 bits, shown as 80 Kb/s.
        assertEquals("Speed: 80 Kb/s    ", title(notification(1)));

        service.mode = 3;
        counters(100_000 + 20 * 1024, 100_000 + 1024);
        seconds(1);
        // Two notifications from one shared builder (the host keeps the built object, not a copy):
        // download on id 1, then upload on id 2.
        assertTrue(notification(1) != null);
        // 1024 bytes up is 8,192 bits, shown as 8 Kb/s.
        assertEquals("Up: 8 Kb/s    ", title(notification(2)));
    }

    @Test
    public void speedIconsFollowTheSpeed() {
        SpeedMeterService.SpeedFormatter f = SpeedMeterService.formatter;
        assertEquals("wkb000", name(f.createIcon(1000, app())));
        assertEquals("wkb004", name(f.createIcon(5000, app())));
        assertEquals("wmb010", name(f.createIcon(1_023_000, app())));
        assertEquals("wmb025", name(f.createIcon((long) (2.5 * 1048576), app())));
        assertEquals("wmb140", name(f.createIcon(50L * 1048576, app())));
        assertEquals("wmb290", name(f.createIcon(200L * 1048576 + 1000, app())));
        // Above 200 MB/s the icon is drawn.
        assertEquals(Icon.TYPE_BITMAP, f.createIcon(300L * 1048576, app()).getType());
    }

    /**
     * Maps the icon's resource ID back to its resource entry name, for comparison with the
     * expected drawable.
     */
    private String name(Icon icon) {
        return app().getResources().getResourceEntryName(icon.getResId());
    }

    @Test
    public void destroyedServiceLeavesNoNotification() {
        network(ConnectivityManager.TYPE_MOBILE);
        SpeedMeterService service = startService();
        // serviceRunning stays true while the service runs. onDestroy cancels notification 1 and
        // clears the flag.
        assertTrue(net().getBoolean("serviceRunning", false));
        service.onDestroy();
        assertNull(notification(1));
        assertTrue(!net().getBoolean("serviceRunning", true));
    }
}
