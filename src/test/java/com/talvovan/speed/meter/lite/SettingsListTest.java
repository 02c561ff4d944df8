/*
 * Opens PreferencesListActivity under Robolectric and works its 14 rows by position. row() fills
 * the ListView and returns a child view, and click() performs the item click. Dialogs that a click
 * opens are fetched with ShadowAlertDialog.getLatestAlertDialog() and driven through press() or
 * their own views. Each test checks the result in three places: the preferences behind net(), the
 * row's text or checkbox after it redraws, and the service or activity the screen started.
 * startedActivity() pops the next started activity, so each call sees only what followed the
 * previous call.
 */
package com.talvovan.speed.meter.lite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.settings.AdvancedSettingsActivity;
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the settings list, its rows and their dialogs. A tall screen shows every row. */
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsListTest extends HostTest {
    // Row positions: the list as the activity builds it for the lite flavour.
    static final int LOCK = 0, UP_DOWN = 2, UNITS = 4, LIMIT = 5, LANGUAGE = 7, THEME = 9, ADVANCED = 10, ADS = 11, BUY = 12, ABOUT = 13;

    /**
     * The activity under test, set by open(). row(), click() and startedActivity() all read it, so
     * open() must run first.
     */
    private PreferencesListActivity screen;

    /**
     * setup() takes the activity through create, start and resume. Idling the looper lets work
     * posted during startup finish before rows are read.
     */
    private PreferencesListActivity open() {
        screen = Robolectric.buildActivity(PreferencesListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * populateItems lays the adapter's views into the list. The tall-screen qualifier keeps every
     * row laid out, so the child index equals the adapter position.
     */
    private View row(int position) {
        ListView list = screen.getListView();
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Populates the list first, so the clicked position has a view to click.
     */
    private void click(int position) {
        row(position);
        shadowOf(screen.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * which is a DialogInterface button constant. Idling lets the button's handlers finish before
     * the caller checks anything.
     */
    private static void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives the component class name for an explicit intent, or "action data" for an implicit one
     * such as a store or web link. Gives null when nothing was started.
     */
    private String startedActivity() {
        Intent i = shadowOf(screen).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    @Test
    public void rowsShowTheirTitlesSummariesAndState() {
        // ads_enabled and limit 700 drive the ADS checkbox and the limit title. No plan_type is
        // stored, yet the title reads Monthly.
        net().edit().putBoolean("ads_enabled", true).putInt("limit", 700).apply();
        open();
        assertEquals(14, screen.getListView().getCount());
        assertEquals("Hide on lock screen", text(row(LOCK), R.id.textView1));
        assertTrue(((CheckBox) row(ADS).findViewById(R.id.checkBox1)).isChecked());
        assertFalse(((CheckBox) row(UP_DOWN).findViewById(R.id.checkBox1)).isChecked());
        assertEquals("Bytes (KB/s, MB/s)", text(row(UNITS), R.id.textView2));
        assertEquals("Data limit: 700 MB (Monthly)", text(row(LIMIT), R.id.textView1));
        assertEquals("System default", text(row(LANGUAGE), R.id.textView2));
        // THEME carries the promo ribbon, and the buy test shows that clicking it opens the
        // purchase dialog; ABOUT has no ribbon.
        assertEquals(View.VISIBLE, row(THEME).findViewById(R.id.promo_ribbon).getVisibility());
        assertEquals(View.GONE, row(ABOUT).findViewById(R.id.promo_ribbon).getVisibility());
    }

    @Test
    public void lockScreenToggleHidesAndShowsAndRestartsTheService() {
        open();
        // The first click stores true, checks the box and starts the service again. The second
        // click reverses both the stored flag and the checkbox.
        click(LOCK);
        assertTrue(net().getBoolean("hide_lockscreen_notif", false));
        assertTrue(((CheckBox) row(LOCK).findViewById(R.id.checkBox1)).isChecked());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        click(LOCK);
        assertFalse(net().getBoolean("hide_lockscreen_notif", true));
        assertFalse(((CheckBox) row(LOCK).findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void adsAndUpDownToggles() {
        SpeedMeterService service = startService();
        open();
        // Turning ads on starts MainActivity.
        click(ADS);
        assertTrue(net().getBoolean("ads_enabled", false));
        assertEquals(MainActivity.class.getName(), startedActivity());
        // show_up_and_down switches the running service to mode 2, and clearing it returns the
        // service to mode 1.
        click(UP_DOWN);
        assertTrue(net().getBoolean("show_up_and_down", false));
        assertEquals(2, service.mode);
        click(UP_DOWN);
        assertEquals(1, service.mode);
        service.onDestroy();
    }

    @Test
    public void speedUnitsChoice() {
        SpeedMeterService service = startService();
        open();
        click(UNITS);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is bits. The choice is stored, pushed to the running service's useBits, shown in
        // the row summary, and it closes the dialog.
        shadowOf(d).clickOnItem(0);
        assertTrue(net().getBoolean("Use_bits", false));
        assertTrue(service.useBits);
        assertEquals("Bits (Kb/s, Mb/s)", text(row(UNITS), R.id.textView2));
        assertFalse(d.isShowing());
        service.onDestroy();
    }

    @Test
    public void dataLimitMonthlyNeedsAStartingDay() {
        open();
        click(LIMIT);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Spinner start = d.findViewById(R.id.PlanStartSpinner);
        // The starting-day spinner offers 32 entries.
        assertEquals(32, start.getCount());
        ((EditText) d.findViewById(R.id.editText1)).setText("500");
        // A limit without a starting day is refused: a toast appears, the dialog stays open and no
        // limit is written.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please select the starting day of Plan", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals(0, net().getInt("limit", 0));

        // Position 3 stores the day of the month two days ago as startingDay, with plan_type 1 for
        // monthly.
        start.setSelection(3);
        press(d, DialogInterface.BUTTON_POSITIVE);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -2);
        assertEquals(500, net().getInt("limit", 0));
        assertEquals(1, net().getInt("plan_type", -1));
        assertEquals(c.get(Calendar.DAY_OF_MONTH), net().getInt("startingDay", 0));
        assertEquals("Data limit: 500 MB (Monthly)", text(row(LIMIT), R.id.textView1));
        assertFalse(d.isShowing());
    }

    @Test
    public void dataLimitDailyRefusesAnEmptyLimitAndCustomTakesItsPeriod() {
        open();
        click(LIMIT);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) d.findViewById(R.id.radioGroup1)).check(R.id.radioDaily);
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        // An empty limit keeps the dialog open and writes neither limit nor plan_type.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isShowing());
        assertFalse(net().contains("limit"));
        assertFalse(net().contains("plan_type"));
        ((EditText) d.findViewById(R.id.editText1)).setText("300");
        // Daily is stored as plan_type 0.
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, net().getInt("plan_type", -1));
        assertEquals("Data limit: 300 MB (Daily)", text(row(LIMIT), R.id.textView1));

        click(LIMIT);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) d.findViewById(R.id.radioGroup1)).check(R.id.radioCustom);
        Spinner period = d.findViewById(R.id.PlanPeriodSpinner);
        // Period position 9 is stored as plan_period 9 and shown as 10 Days. Idling lets the
        // period listener rebuild the start spinner, which then holds 11 entries.
        period.setSelection(9);
        ShadowLooper.idleMainLooper();
        Spinner start = d.findViewById(R.id.PlanStartSpinner);
        assertEquals(11, start.getCount());
        // Start position 1 stores today's day of the month, with plan_type 2 for custom.
        start.setSelection(1);
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, net().getInt("plan_type", -1));
        assertEquals(9, net().getInt("plan_period", -1));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), net().getInt("startingDay", 0));
        assertEquals("Data limit: 300 MB (10 Days)", text(row(LIMIT), R.id.textView1));
    }

    @Test
    public void languageChoiceIsStoredAndRelaunchesTheMainScreen() {
        open();
        click(LANGUAGE);
        // Item 2 stores "de", and the summary shows the language under its own name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("de", net().getString("language", null));
        assertEquals("Deutsch", text(row(LANGUAGE), R.id.textView2));
        Intent relaunch = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK finishes the activities of the old task, so MainActivity starts
        // fresh.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, relaunch.getFlags());
    }

    @Test
    public void aboutDialogShowsTheVersionAndOpensTheDebugScreenAfterTenTaps() {
        open();
        click(ABOUT);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0", ((TextView) d.findViewById(R.id.appversion)).getText().toString());
        assertEquals("E-mail: feedback@mail.example", ((TextView) d.findViewById(R.id.email)).getText().toString());
        TabHost tabs = d.findViewById(R.id.edit_item_tab_host);
        tabs.setCurrentTab(1);
        assertEquals("Translation", tabs.getCurrentTabTag());
        View icon = d.findViewById(R.id.imageView1);
        // Nine taps on the icon start nothing; the tenth opens InterfaceDebug.
        for (int tap = 1; tap < 10; tap++) icon.performClick();
        assertNull(startedActivity());
        icon.performClick();
        assertEquals(InterfaceDebug.class.getName(), startedActivity());

        ((Button) d.findViewById(R.id.bt_help_translate)).performClick();
        // The help-translate button opens a web page through a VIEW intent.
        assertEquals("android.intent.action.VIEW http://www.crowdin.net/project/internet-speed-meter/", startedActivity());
        // With no recognised mail client, the positive button starts a chooser. The mail intent
        // inside it carries the feedback address and a body that begins with device information.
        press(d, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@support.example", mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Android Version="));
    }

    @Test
    public void feedbackGoesStraightToAKnownMailClient() {
        // Registers a handler for plain-text ACTION_SEND whose activity name the screen
        // recognises. Feedback then goes straight to that activity, with the address in
        // EXTRA_EMAIL, instead of through a chooser.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.GmailCompose";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        open();
        click(ABOUT);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.mail.GmailCompose", sent.getComponent().getClassName());
        assertEquals("feedback@support.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void buyRowAndLockedRowsLeadToTheStore() {
        open();
        // The buy row and the positive button of the locked row's dialog both open the same store
        // VIEW intent.
        click(BUY);
        assertEquals("android.intent.action.VIEW market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite", startedActivity());
        click(THEME);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) d.findViewById(R.id.buyapp_text)).getText().toString().startsWith("The full version offers:"));
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.intent.action.VIEW market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite", startedActivity());
        // ADVANCED opens AdvancedSettingsActivity directly, with no purchase dialog.
        click(ADVANCED);
        assertEquals(AdvancedSettingsActivity.class.getName(), startedActivity());
    }
}
