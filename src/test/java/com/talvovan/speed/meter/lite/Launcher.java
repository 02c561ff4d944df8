/*
 * A demonstration run rather than a check, since it asserts nothing. It seeds three past days and
 * a steady traffic rise, then runs the app for five simulated seconds. It then prints the table
 * and the notification to standard output and saves a picture of the main screen. The service is
 * started from the intent the activity itself queued, so it sees what the app built.
 */
package com.talvovan.speed.meter.lite;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.TrafficStats;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the host: Android's start of the app (its application, the launcher
 * activity through create, start and resume, and the service that the activity starts), a few
 * seconds of ticks, then what the main screen and the notification show. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Input for the run: three archived days (MB) and traffic that grows by 300 KB a second.
        SimpleDateFormat key = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        // Each pass steps the calendar back a day first, so i = 1 is yesterday with 40 and 250,
        // and i = 3 is three days back with 120 and 750.
        for (int i = 1; i <= 3; i++) {
            day.add(Calendar.DATE, -1);
            app.getSharedPreferences("netdate", Context.MODE_PRIVATE).edit()
                    .putFloat("1" + key.format(day.getTime()), 40f * i).putFloat("2" + key.format(day.getTime()), 250f * i).apply();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the start with no flags and start id 1.
        SpeedMeterService service = Robolectric.buildService(SpeedMeterService.class, started).create().startCommand(0, 1).get();
        int total = 50_000_000;
        for (int second = 0; second < 5; second++) {
            // Each second adds 307,200 bytes, split three to one between receive and send, so the
            // first pass gives 37,730,400 and 12,576,800. The largest product, 3 times 51,536,000,
            // still fits in an int.
            total += 300 * 1024;
            ShadowTrafficStats.setTotalRxBytes(total * 3 / 4);
            ShadowTrafficStats.setTotalTxBytes(total / 4);
            ShadowTrafficStats.setMobileRxBytes(total * 3 / 4);
            ShadowTrafficStats.setMobileTxBytes(total / 4);
            // One second of clock time per pass lets the service see each step.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        TableLayout table = activity.findViewById(R.id.table);
        // Every child of the table is taken as a TableRow of TextViews, and each cell is padded to
        // 16 characters so the columns line up.
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                line.append(String.format("%-16s", ((TextView) row.getChildAt(c)).getText()));
            }
            System.out.println(line.toString().trim());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        System.out.println("Notification title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("Notification text:  " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("Notification icon:  " + app.getResources().getResourceEntryName(n.getSmallIcon().getResId()));

        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed 720 by 1280 pixels so draw has a
        // size; NATIVE graphics mode renders real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed by try-with-resources; the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: target/main-screen.png");
        // The service is destroyed by hand before the test returns.
        service.onDestroy();
    }
}
