/*
 * Covers the screens besides the main one. On the advanced settings page, each status view or
 * button follows the current permission, GPS and battery state. The interface debug screen shows
 * growth lines and sends a report, and the older list-based settings screen and the text cells
 * that shrink to fit are checked too. The tall w400dp-h2000dp screen lets the settings list lay
 * out all twelve rows as children, so getChildAt can reach them.
 */
package com.talvovan.speed.meter.lite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.PowerManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15 to 18: advanced settings, the interface-debug screen, the older settings screen, the resizing cells. */
@Config(qualifiers = "w400dp-h2000dp")
public class OtherScreensTest extends HostTest {
    private static int visibility(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void advancedSettingsShowStatusOrButtonAndFollowTheResults() {
        // GPS starts off, so the page shows the turn-on button rather than its status.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AdvancedSettingsActivity a = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(a, R.id.button_turn_on_gps));
        assertEquals(View.GONE, visibility(a, R.id.status_gps_enabled));
        assertEquals(View.VISIBLE, visibility(a, R.id.button_grant_permission));
        assertEquals(View.VISIBLE, visibility(a, R.id.whitelist_explain));

        a.findViewById(R.id.button_grant_permission).performClick();
        // Both permissions are requested because the test runs on API 29 or later.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(141, shadowOf(a).getLastRequestedPermission().requestCode);
        // A denial, -1 or PERMISSION_DENIED, opens the app details screen for a result with
        // request code 143.
        a.onRequestPermissionsResult(141, new String[0], new int[]{-1, -1});
        ShadowActivity.IntentForResult details = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.intent.getAction());
        assertEquals(143, details.requestCode);
        shadowOf(a).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Once both are granted, a result of 0, PERMISSION_GRANTED, swaps the button for the
        // granted status.
        a.onRequestPermissionsResult(141, new String[0], new int[]{0, 0});
        assertEquals(View.VISIBLE, visibility(a, R.id.status_permission_granted));
        assertEquals(View.GONE, visibility(a, R.id.button_grant_permission));

        a.findViewById(R.id.button_turn_on_gps).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result code 0 is RESULT_CANCELED, yet the status appears, so the page rechecks the
        // provider whatever the code is.
        shadowOf(a).receiveResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0, null);
        assertEquals(View.VISIBLE, visibility(a, R.id.status_gps_enabled));

        a.findViewById(R.id.button_add_to_whitelist).performClick();
        Intent whitelist = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", whitelist.getAction());
        // The whitelist status follows PowerManager in the same way once its settings screen
        // returns.
        shadowOf((PowerManager) a.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(a.getPackageName(), true);
        shadowOf(a).receiveResult(whitelist, 0, null);
        assertEquals(View.VISIBLE, visibility(a, R.id.status_whitelist));
        assertEquals(View.GONE, visibility(a, R.id.whitelist_explain));
    }

    @Test
    public void interfaceDebugListsTotalsAndGrowthAndSendsTheReport() {
        // Both counters start at 1 MiB, and receive then grows by 512 KiB.
        counters(1024 * 1024, 1024 * 1024);
        InterfaceDebug a = Robolectric.buildActivity(InterfaceDebug.class).setup().get();
        counters(1024 * 1024 + 512 * 1024, 1024 * 1024);
        seconds(1);
        String lines = ((TextView) a.findViewById(R.id.textview1)).getText().toString();
        // Values are in KiB: 1536 received plus 1024 sent is 2560 in total, and 512 is the growth
        // over the second; mobile matches because counters copies the totals into it.
        assertTrue(lines, lines.contains("getTotalBytes\t\t\t\t2560\t\t\t\t512\n"));
        assertTrue(lines, lines.contains("getMobileBytes\t\t\t\t2560\t\t\t\t512\n"));

        net().edit().putInt("wifi_interface", 2).apply();
        a.findViewById(R.id.button_sendinfo).performClick();
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent with the
        // report text.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String report = send.getStringExtra(Intent.EXTRA_TEXT);
        // The report carries the interface numbers, with the unset mobile one as 0, the counter
        // lines and the stored wifi_interface value.
        assertTrue(report, report.contains("WiFi_Iface=2 Mob_Iface=0"));
        assertTrue(report, report.contains("getTotalBytes"));
        assertTrue(report, report.contains("wifi_interface=2"));
    }

    @Test
    public void olderSettingsScreenRowsAndDialogs() {
        // The service runs first so the settings rows can push their changes into it.
        SpeedMeterService service = startService();
        Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
        ListView list = p.getListView();
        shadowOf(list).populateItems();
        assertEquals(12, list.getCount());
        assertEquals("Hide on lock screen", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.checkBox1).getVisibility());

        // Row 2 stores show_up_and_down, which NotificationMode reads as mode 2, and the running
        // service picks that up.
        shadowOf(list).performItemClick(2);
        assertTrue(net().getBoolean("show_up_and_down", false));
        assertEquals(2, service.mode);

        shadowOf(list).performItemClick(6);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("250");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(250, net().getInt("limit", 0));
        assertEquals(250, service.limit);
        // After the second edit the list is fetched and populated again, so row 6 shows the new
        // limit.
        shadowOf(list).performItemClick(6);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("300");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list = p.getListView();
        shadowOf(list).populateItems();
        assertEquals(12, list.getCount());
        String limitRow = ((TextView) list.getChildAt(6).findViewById(R.id.textView1)).getText().toString();
        assertTrue(limitRow, limitRow.contains(" 300 "));
        shadowOf(list).performItemClick(7);
        // Choosing item 14 stores starting day 15, since the items count from day 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(14);
        assertEquals(15, net().getInt("startingDay", 0));

        // Row 9 shows the full version's feature list, and row 10 opens its listing with the
        // referrer.
        shadowOf(list).performItemClick(9);
        String buy = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buyapp_text)).getText().toString();
        assertTrue(buy, buy.startsWith("The full version offers:"));

        shadowOf(list).performItemClick(10);
        assertEquals("market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite", shadowOf(p).getNextStartedActivity().getDataString());
        shadowOf(list).performItemClick(8);
        // Item 2 of the language list stores "de", which ConfigHelper reads, and the screen
        // restarts with a cleared task.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("de", net().getString("language", null));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(p).getNextStartedActivity().getFlags());
        service.onDestroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void valueCellsShrinkTheirTextToFitAndGrowBack() {
        // Marks a returning user of the current version, so the first-run path is skipped.
        net().edit().putBoolean("firstRun", false).putInt("versioncode", 100).apply();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoResizeTextView cell = a.findViewById(R.id.textView006);
        float full = cell.getTextSize();
        cell.setText("1234567.89 GB");
        // At a fixed width of 60 px the long value must shrink: either it fits inside the padding
        // or the size stops at the 6 px floor.
        cell.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(cell.getTextSize() < full);
        assertTrue(cell.getPaint().measureText("1234567.89 GB") <= 60 - cell.getPaddingLeft() - cell.getPaddingRight() || cell.getTextSize() == 6f);
        cell.setText("1 MB");
        // Measured again at 400 px with short text, the size grows back to exactly the starting
        // size.
        cell.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(full, cell.getTextSize(), 0f);
    }
}
