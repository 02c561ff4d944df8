/*
 * Drives MainActivity from launch. The first test checks the usage table against stored archive
 * days and live counter growth. The next five check which start-up dialog each stored state brings
 * and what its buttons do, and the last three use the options menu. returningUser sets every flag
 * that holds a dialog back, and each dialog test then undoes exactly one of them. Clicks go
 * through click so the main looper runs what the button posted.
 */
package com.talvovan.speed.meter.lite;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5: the main screen, its start-up dialogs and its menu. */
public class MainScreenTest extends HostTest {
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void click(android.view.View button) {
        button.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static String cell(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A returning user whose version is the installed one: no first-run work, no update. */
    private void returningUser() {
        // firstRun false and versioncode 100 skip the first-run and update work, ads_enabled true
        // skips the upsell, and a prompt count of 1 skips the battery prompt.
        net().edit().putBoolean("firstRun", false).putInt("versioncode", 100).putBoolean("ads_enabled", true)
                .putInt("battery_optimization_prompt_count", 1).putInt("ad_enable_attempt", 1).apply();
    }

    @Test
    public void tableShowsPastDaysPeriodsAndTodayWithLiveCounts() {
        returningUser();
        netdate().edit().putFloat("1" + day(1), 50f).putFloat("2" + day(1), 200f).putFloat("1" + day(8), 10f).apply();
        // Stored today totals are in bytes, 1 MiB mobile and 2 MiB Wi-Fi, while archive values are
        // in MB.
        net().edit().putFloat("today1", 1048576f).putFloat("today2", 2 * 1048576f).apply();
        network(ConnectivityManager.TYPE_MOBILE);
        // Counters set before the service starts become its baseline, so only the later rise of
        // 1,048,576 bytes is counted.
        counters(5_000_000, 1_000_000);
        MainActivity a = start();
        startService();
        counters(5_000_000 + 1048576, 1_000_000);
        seconds(2);

        // Mobile today is 1 MB stored plus 1 MB counted, Wi-Fi stays at its stored 2 MB, and the
        // total is 4 MB.
        assertEquals("2 MB", cell(a, R.id.textView002));
        assertEquals("2 MB", cell(a, R.id.textView003));
        assertEquals("4 MB", cell(a, R.id.textView004));
        // The period sums add today's 2 MB: the 7-day sum holds yesterday's 50, the 30-day sum
        // also holds the 10 MB from 8 days back, and Wi-Fi's 200 plus 2 gives 202.
        assertEquals("52 MB", cell(a, R.id.Last7_1));
        assertEquals("62 MB", cell(a, R.id.Last30_1));
        assertEquals("202 MB", cell(a, R.id.Last30_2));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(yesterday.getTime()), cell(a, R.id.textView005));
        // The yesterday row shows 50, 200 and their sum of 250; the 8-days-back value shows in
        // textView034, and a day with nothing stored reads 0 MB.
        assertEquals("50 MB", cell(a, R.id.textView006));
        assertEquals("200 MB", cell(a, R.id.textView007));
        assertEquals("250 MB", cell(a, R.id.textView008));
        assertEquals("10 MB", cell(a, R.id.textView034));
        assertEquals("0 MB", cell(a, R.id.textView118));
        // Shading follows use: a busy day is darker than an empty one.
        int busy = ((ColorDrawable) a.findViewById(R.id.textView006).getBackground()).getColor() >>> 24;
        int empty = ((ColorDrawable) a.findViewById(R.id.textView118).getBackground()).getColor() >>> 24;
        assertTrue(busy > empty);
    }

    @Test
    public void firstRunSetsUpTheDayAndAdsWithoutDialogs() {
        // With no stored preferences at all, this start is a first run.
        MainActivity a = start();
        assertFalse(net().getBoolean("firstRun", true));
        assertTrue(net().getBoolean("ads_enabled", false));
        assertEquals(100, net().getInt("versioncode", 0));
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is the day rollover set up on the first run.
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateFromAnOldVersionShowsOnlyTheAdInfo() {
        returningUser();
        // An old versioncode with ads off brings only the ad info; the battery count stays 1 and
        // the version is brought to 100.
        net().edit().putInt("versioncode", 39).putBoolean("ads_enabled", false).apply();
        start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app().getString(R.string.first_run_ad_info_content), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertTrue(net().getBoolean("ads_enabled", false));
        assertEquals(1, net().getInt("battery_optimization_prompt_count", 0));
        assertEquals(100, net().getInt("versioncode", 0));
    }

    @Test
    public void batteryPromptOpensTheExemptionScreen() {
        returningUser();
        // A prompt count of 0 is the one change that lets the battery prompt show.
        net().edit().putInt("battery_optimization_prompt_count", 0).apply();
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notification not showing?", shadowOf(d).getTitle().toString());
        // The positive button starts the battery exemption request, with this app's package in the
        // data URI.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, opened.getAction());
        assertEquals("package:com.talvovan.speed.meter.lite", opened.getDataString());
    }

    @Test
    public void upsellAllowsAdsOrOpensTheStore() {
        returningUser();
        // With ads off and ad_enable_attempt at 20, the upsell dialog is shown.
        net().edit().putBoolean("ads_enabled", false).putInt("ad_enable_attempt", 20).apply();
        MainActivity a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.ask_support_text), ((TextView) d.findViewById(R.id.buyapp_text)).getText().toString());
        // Positive opens the full version's listing with the referrer, as mode 0 does; neutral
        // then stores ads_enabled, relaunches MainActivity and closes the dialog.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite", shadowOf(a).getNextStartedActivity().getDataString());
        click(d.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(net().getBoolean("ads_enabled", false));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(d.isShowing());
    }

    @Test
    public void ratingDialogOpensThisAppsStorePage() {
        returningUser();
        // With 25 stored opens, this start counts the 26th and brings up the rating dialog, whose
        // positive button opens this app's own listing.
        net().edit().putInt("open_count", 25).apply();
        MainActivity a = start();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.rate_app_body), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // This dialog comes from androidx.appcompat rather than the platform AlertDialog, so it is
        // cast to reach its button.
        click(((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.talvovan.speed.meter.lite", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(26, net().getInt("open_count", 0));
    }

    @Test
    public void exitStopsTheServiceAndTheNextStartRegistersAgain() {
        returningUser();
        MainActivity a = start();
        startService();
        assertTrue(ISMApplication.registeredReceiver);
        shadowOf(a).clickMenuItem(R.id.exit);
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(ISMApplication.registeredReceiver);
        assertTrue(net().getBoolean("temp_exit", false));
        assertTrue(a.isFinishing());

        // A second start after exit registers the receiver again and clears temp_exit, so the exit
        // lasts only until the next launch.
        start();
        assertTrue(ISMApplication.registeredReceiver);
        assertFalse(net().getBoolean("temp_exit", true));
    }

    @Test
    public void resetClearsTheChosenHistoryAndRestartsTheService() {
        returningUser();
        netdate().edit().putFloat("1" + day(1), 50f).putFloat("2" + day(1), 200f).apply();
        net().edit().putFloat("today1", 1048576f).putFloat("today2", 2 * 1048576f).apply();
        MainActivity a = start();
        startService();
        shadowOf(a).clickMenuItem(R.id.resetStats);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.reset_mob)).setChecked(true);
        // With only the mobile box checked, confirming clears only the "1" archive keys and
        // today1, while the Wi-Fi data stays.
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
        // The service is stopped and started again; one second of looper time lets that happen
        // before the checks.
        seconds(1);

        assertFalse(netdate().contains("1" + day(1)));
        assertEquals(200f, netdate().getFloat("2" + day(1), 0), 0f);
        assertEquals(0f, net().getFloat("today1", -1), 0f);
        assertEquals(2 * 1048576f, net().getFloat("today2", 0), 0f);
        assertEquals("0 MB", cell(a, R.id.textView006));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsMenuOpensTheSettingsList() {
        returningUser();
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.Settings);
        assertEquals(PreferencesListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
