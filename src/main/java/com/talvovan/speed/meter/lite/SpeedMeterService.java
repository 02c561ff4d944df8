/*
 * Runs a foreground service that keeps an ongoing notification showing network speed or traffic,
 * along with mobile and Wi-Fi totals, and formats those figures with localized units. onCreate
 * must run first. It reads the "net" settings, caches the label and suffix strings, decides
 * whether the device has telephony, sets lockscreen visibility and channel on the single lazily
 * built Notification.Builder, starts the handler when the screen is on, and calls startForeground.
 * buildNotification then reuses that builder and one StringBuilder for every update, reading ssid,
 * signal text and totals from ISMApplication.trafficState. onStartCommand compares the stored day
 * with the current accounting day and refreshes traffic, while onDestroy unregisters receivers,
 * cancels notifications and clears the static instance and the serviceRunning flag.
 */
package com.talvovan.speed.meter.lite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.feedback.ReceiverManager;
import app.feedback.SpeedIconRenderer;
import app.feedback.SpeedUpdateHandler;
import app.feedback.TrafficState;
import app.settings.feedback.LockscreenNotifications;
import app.tasks.ConfigHelper;

import common.IconStyle;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import common.NotificationMode;
import kotlin.jvm.internal.Intrinsics;

public final class SpeedMeterService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service instance is
     * alive.
     */
    public static SpeedMeterService instance;
    /**
     * onCreate queues message 1 on this handler when the screen is on, and onDestroy removes
     * message 1.
     */
    public final SpeedUpdateHandler handler = new SpeedUpdateHandler(this);

    public long[] rxHistory = new long[61];
    public long[] txHistory = new long[61];


    /**
     * These label and suffix fields stay null until onCreate fills them from string resources.
     * Each unit suffix has a leading space and three trailing spaces, so values can be
     * concatenated directly.
     */
    public String bpsSuffix;
    public String uploadLabel;
    public String BpsSuffix;
    public String mobilePrefix;
    public String wifiPrefix;
    public String kbpsSuffix;
    public String speedPrefix;
    public String downLabel;
    public String KBpsSuffix;
    public String warningLabel;
    public String mbpsSuffix;
    public String MBpsSuffix;

    /**
     * buildNotification uses this one builder for both the title and the text. It is emptied
     * before each use, so its contents hold only until the next rebuild.
     */
    public final StringBuilder notificationStringBuilder = new StringBuilder();

    public String usedLabel;
    /**
     * Appended into the notification text as is; StringBuilder writes "null" for a null value.
     */
    public CharSequence mobileTotal;
    public CharSequence wifiTotal;
    /**
     * Read from the "limit" setting in onCreate; it is 0 when absent or when there are no
     * preferences.
     */
    public int limit;
    /**
     * When true, the notification text shows mobile and Wi-Fi totals and the title carries the
     * ssid and signal.
     */
    public boolean hasTelephony;

    public static final SpeedFormatter formatter = new SpeedFormatter();

    /**
     * "##" prints no fraction, "##.#" prints up to one fraction digit and "##.##" up to two.
     * Trailing zeros are dropped, so 2.50 formats as "2.5".
     */
    public static final DecimalFormat integerFormat = new DecimalFormat("##");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("##.#");

    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("##.##");




    /**
     * Static so the static SpeedFormatter can append them; onCreate replaces these defaults with
     * the localized MB and GB strings.
     */
    public static String mbSuffix = " MB";
    public static String gbSuffix = " GB";





    /**
     * Loaded from "Use_bits" (default false) and read only by formatBytes.
     */
    public boolean useBits;

    public int refreshCount;

    public int historyIndex;
    public int mobileDroppedTicks;
    public int wifiDroppedTicks;
    /**
     * Starts at 1 and is replaced by NotificationMode.read when preferences exist.
     * IconStyle.ordinal maps it to the notification type of the first foreground notification.
     */
    public int mode = 1;

    public final ReceiverManager receiverManager = new ReceiverManager();

    // Lazily creates the notification builder, creating the lockscreen channel once.
    public final Lazy<Object> builderHolder = LazyKt.lazy(new Function0<Object>() {

        // Returns null when there is no application context, which is why every caller of
        // getNotificationBuilder checks for null.
        @Override
        public final Object invoke() {

            Context appContext = getApplicationContext();
            if (appContext != null) {

                // The static flag makes sure the "show_lockscreen_v2" channel is created at most
                // once per process, even when onCreate later moves the builder to the hide
                // channel.
                if (!LockscreenNotifications.showChannelCreated) {
                    NotificationChannel channel = new NotificationChannel("show_lockscreen_v2",
                            "Show lockscreen notification", NotificationManager.IMPORTANCE_LOW);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    channel.setShowBadge(false);
                    Object systemService = appContext.getSystemService(NOTIFICATION_SERVICE);
                    NotificationManager notificationManager = (systemService instanceof NotificationManager) ? (NotificationManager) systemService : null;
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(channel);
                    }
                    LockscreenNotifications.showChannelCreated = true;
                }
                // The builder starts on the show channel as ongoing, with the timestamp hidden and
                // a tap intent that opens MainActivity. onCreate then overrides its visibility and
                // channel.
                return new Notification.Builder(getApplicationContext(), "show_lockscreen_v2").setContentIntent(
                        PendingIntent.getActivity(getApplicationContext(), 0, new Intent(SpeedMeterService.this, MainActivity.class),
                                PendingIntent.FLAG_IMMUTABLE)).setWhen(System.currentTimeMillis() * 2).setShowWhen(false).setOngoing(true);
            }

            return null;

        }
    });

    public static final class SpeedFormatter {
        // Picks a prebuilt speed icon, or renders one for speeds above 200 MB/s.
        public final Icon createIcon(long bytesPerSecond, Context context) {
            // Icon ids are computed by adding offsets to a base drawable id, which depends on the
            // drawables having consecutive resource ids in that order.
            int iconResId = R.drawable.wkb000;
            // Below 1024 the base icon is kept. Between 1 KB and 1 MB the offset is whole
            // kilobytes, so 5120 gives wkb000 + 5. Above 999 KB (1,022,976), wmb010 is used
            // instead.
            if (bytesPerSecond >= 1024) {
                if (bytesPerSecond < 1048576) {
                    iconResId = (int) (bytesPerSecond / 1024 + R.drawable.wkb000);
                    if (bytesPerSecond > 999 * 1024) {
                        iconResId = R.drawable.wmb010;
                    }
                } else if (bytesPerSecond <= 10 * 1048576) {
                    // Up to 10 MB the offset is tenths of a megabyte, rounded. For example,
                    // 1,572,864 gives 15 + 0.5, truncated to 15, so the icon is wkb990 + 15.
                    iconResId = (R.drawable.wkb990 + (int) (10 * (bytesPerSecond / 1048576f) + 0.5));
                } else if (bytesPerSecond > 200 * 1048576) {
                    // Above 200 MB the value is rounded to whole megabytes. A result of exactly
                    // 200 maps to wmb290, results up to 999 are drawn as text with "MB/s", and
                    // anything larger is drawn as "1+" with "GB/s".
                    int mbPerSecond = (int) (bytesPerSecond / 1048576f + 0.5);
                    if (mbPerSecond != 200) {
                        if (mbPerSecond <= 999) {
                            return SpeedIconRenderer.instance.createIcon(String.valueOf(mbPerSecond), "MB/s");
                        }
                        return SpeedIconRenderer.instance.createIcon("1+", "GB/s");
                    }
                    iconResId = R.drawable.wmb290;
                } else {
                    // Between 10 and 200 MB the offset is the rounded number of megabytes, so 50
                    // MB/s gives wmb090 + 50.
                    iconResId = (R.drawable.wmb090 + (int) (bytesPerSecond / 1048576f + 0.5));
                }

            }
            return Icon.createWithResource(context, iconResId);

        }

        /**
         * Each range divides by one more factor of 1024 and uses the matching suffix. For example,
         * 512,000 gives "500" + mbSuffix, 2,097,152 gives "2" + gbSuffix, and values from
         * 1,048,576,000 up are divided by 1024³ with " TB".
         */
        public final CharSequence formatSpeed(float speed) {
            if (speed < 1_024_000) {
                return oneDecimalFormat.format(speed / 1024f) + mbSuffix;
            } else if (speed < 1_048_576_000) {
                return twoDecimalFormat.format(speed / (1024f * 1024f)) + gbSuffix;
            } else {
                return twoDecimalFormat.format(speed / (1024f * 1024f * 1024f)) + " TB";
            }
        }


    }
    @Override
    public final void onCreate() {

        super.onCreate();
        // Published first, so other code can reach the running service through instance.
        instance = this;
        Configuration config = this.getApplicationContext().getResources().getConfiguration();
        ConfigHelper.applyConfiguration(this, config);
        SharedPreferences mSharedPreferences = getPreferences();
        limit = mSharedPreferences != null ? mSharedPreferences.getInt("limit", 0) : 0;
        Context receiverContext = getApplicationContext();
        // The manager's flag guards registration of the screen on/off receiver. Any exception from
        // registerReceiver is printed and onCreate continues.
        if (!receiverManager.registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.SCREEN_ON");
            if (receiverContext != null) {
                try {
                    receiverContext.registerReceiver(receiverManager.screenReceiver, filter);
                    receiverManager.registered = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        // Telephony counts as present when the hardware feature is reported or an earlier start
        // stored "hasFeatureTelephony"; otherwise the active network is inspected.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || (mSharedPreferences != null && mSharedPreferences.getBoolean("hasFeatureTelephony", false))) {
            hasTelephony = true;
        } else {
            boolean tempTelephony = false;
            Object systemService = getSystemService(CONNECTIVITY_SERVICE);
            ConnectivityManager connectivityManager = (systemService instanceof ConnectivityManager) ? (ConnectivityManager) systemService : null;
            if (connectivityManager != null) {

                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                Boolean bool = null;

                // If there is an active Network, its capabilities decide, and a cellular transport
                // stores "hasFeatureTelephony" so later starts skip this check. If there is none,
                // the legacy NetworkInfo type is used instead, and TYPE_MOBILE also stores the
                // flag.
                if (connectivityManager.getActiveNetwork() != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (networkCapabilities != null) {
                        bool = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                    // areEqual is null-safe, so missing capabilities count as not cellular.
                    if (Intrinsics.areEqual(bool, Boolean.TRUE)) {
                        mSharedPreferences = getPreferences();
                        SharedPreferences.Editor edit = mSharedPreferences != null ? mSharedPreferences.edit() : null;
                        if (edit != null) {
                            SharedPreferences.Editor putBoolean = edit.putBoolean("hasFeatureTelephony", true);
                            if (putBoolean != null) {
                                putBoolean.apply();
                            }
                        }

                    }
                } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    mSharedPreferences = getPreferences();
                    SharedPreferences.Editor edit = mSharedPreferences != null ? mSharedPreferences.edit() : null;
                    if (edit != null) {
                        SharedPreferences.Editor putBoolean = edit.putBoolean("hasFeatureTelephony", true);
                        if (putBoolean != null) {
                            putBoolean.apply();
                        }
                    }

                    bool = true;
                } else {
                    bool = false;
                }
                // bool is still null only when the network has no capabilities, which leaves
                // hasTelephony false.
                if (bool != null) {
                    tempTelephony = bool;
                }

            }
            hasTelephony = tempTelephony;
        }
        mSharedPreferences = getPreferences();
        if (mSharedPreferences != null) {
            mode = NotificationMode.read(mSharedPreferences);
        }

        mSharedPreferences = getPreferences();
        useBits = (mSharedPreferences != null && mSharedPreferences.getBoolean("Use_bits", false));

        // Replacing the static defaults makes SpeedFormatter output use localized unit names for
        // the whole process.
        mbSuffix = " " + getString(R.string.MB);

        gbSuffix = " " + getString(R.string.GB);

        getString(R.string.TB);
        // The trailing spaces separate a formatted value from the label that follows it, as in the
        // download-then-upload title.
        bpsSuffix = " " + getString(R.string.bps) + "   ";
        BpsSuffix = " " + getString(R.string.Bps) + "   ";
        kbpsSuffix = " " + getString(R.string.kbps) + "   ";
        KBpsSuffix = " " + getString(R.string.KBps) + "   ";
        mbpsSuffix = " " + getString(R.string.mbps) + "   ";
        MBpsSuffix = " " + getString(R.string.MBps) + "   ";
        mobilePrefix = getString(R.string.notif_mobile) + " ";
        wifiPrefix = getString(R.string.notif_wifi) + " ";
        speedPrefix = getString(R.string.notif_speed) + " ";
        uploadLabel = getString(R.string.notif_up) + " ";
        downLabel = getString(R.string.notif_down) + " ";
        warningLabel = getString(R.string.notif_warning) + " ";
        usedLabel = "%) " + getString(R.string.notif_used);
        TrafficState state = ISMApplication.trafficState;
        // The signal label is stored on the shared TrafficState, not on this service.
        state.signalLabel = getString(R.string.rssi_signal);
        Context appContext = getApplicationContext();
        SharedPreferences netPreferences = appContext.getSharedPreferences("net", MODE_PRIVATE);
        // Every getNotificationBuilder call returns the same lazily built object. The first call
        // here creates it on the show channel, and the following setVisibility and setChannelId
        // calls switch it to the hidden or public lockscreen variant.
        if (netPreferences.getBoolean("hide_lockscreen_notif", false)) {
            Context appContext2 = getApplicationContext();
            LockscreenNotifications.createHideChannel(appContext2);
            Notification.Builder builder = getNotificationBuilder();
            if (builder != null) {
                builder.setVisibility(Notification.VISIBILITY_SECRET);
            }
            builder = getNotificationBuilder();
            if (builder != null) {
                builder.setChannelId("hide_lockscreen_v2");
            }
        } else {
            Context appContext3 = getApplicationContext();

            LockscreenNotifications.createShowChannel(appContext3);
            Notification.Builder builder2 = getNotificationBuilder();
            if (builder2 != null) {
                builder2.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            builder2 = getNotificationBuilder();
            if (builder2 != null) {
                builder2.setChannelId("show_lockscreen_v2");
            }
        }
        if (ScreenBroadcast.screenOn) {
            // Removing before sending avoids a second queued copy of message 1.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
            state.previousDelta = 56;
        }
        receiverManager.registerRssi(getApplicationContext());
        Icon icon = Icon.createWithResource(this.getApplicationContext(), R.drawable.wkb000);

        // Ordinals 0, 1 and 2 start with notification types 1 (speed), 4 (download and upload) and
        // 3 (download). Any other ordinal skips startForeground.
        int style = IconStyle.ordinal(mode);
        if (style == 0) {
            // The first notification shows zero values with the base icon; buildNotification
            // returns null if no builder could be made.
            startForeground(1, buildNotification(0, 0, 0, icon, 1));
        } else if (style == 1) {
            startForeground(1, buildNotification(0, 0, 0, icon, 4));
        } else if (style == 2) {
            startForeground(1, buildNotification(0, 0, 0, icon, 3));
        }
        // serviceRunning is set true here and false at the end of onDestroy, so the setting
        // follows the service's lifetime.
        mSharedPreferences = getPreferences();
        if (mSharedPreferences != null) {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            if (edit != null) {
                SharedPreferences.Editor putBoolean = edit.putBoolean("serviceRunning", true);
                if (putBoolean != null) {
                    putBoolean.apply();
                }
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        TrafficState trafficState = ISMApplication.trafficState;
        // The totals and connection flags on the shared state are reset, so nothing from this run
        // remains there after the service stops.
        trafficState.saveMobileTotal(null);
        trafficState.saveWifiTotal(null);
        trafficState.mobileConnected = (false);
        trafficState.wifiConnected = false;
        try {
            Context context = this.getApplicationContext();
            // The screen receiver is unregistered only when the manager's flag says it is
            // registered; failures are printed and ignored.
            if (receiverManager.registered && context != null) {
                try {
                    context.unregisterReceiver(receiverManager.screenReceiver);
                    receiverManager.registered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops any queued message 1 so the handler has nothing left to deliver for this service.
        handler.removeMessages(1);
        try {
            this.receiverManager.unregisterRssi(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences mSharedPreferences = this.getPreferences();
        SharedPreferences.Editor edit = mSharedPreferences != null ? mSharedPreferences.edit() : null;
        if (edit != null) {
            edit.apply();
        }
        Object systemService = this.getSystemService("notification");
        NotificationManager notificationManager = (systemService instanceof NotificationManager) ? (NotificationManager) systemService : null;
        if (notificationManager != null) {
            // cancelAll removes every notification posted by this app, not only the foreground
            // one.
            notificationManager.cancelAll();
        }
        // Cleared before serviceRunning is written as false.
        instance = null;
        mSharedPreferences = getPreferences();
        if (mSharedPreferences != null) {
            SharedPreferences.Editor edit1 = mSharedPreferences.edit();
            if (edit1 != null) {
                SharedPreferences.Editor putBoolean = edit1.putBoolean("serviceRunning", false);
                if (putBoolean != null) {
                    putBoolean.apply();
                }
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int startId) {
        // Dates are kept as "dd-MM-yyyy" in Locale.US, so the stored and computed strings compare
        // exactly.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SharedPreferences mSharedPreferences;
        // A missing "date" becomes the literal "null", which never matches a formatted date, so a
        // start with no stored date always sends the broadcast.
        String date = "null";
        mSharedPreferences = getPreferences();
        if (mSharedPreferences != null) {
            date = mSharedPreferences.getString("date", "null");
            if (date == null) {
                date = "null";
            }

        }
        Context appContext = getApplicationContext();
        SharedPreferences netPreferences = appContext.getSharedPreferences("net", MODE_PRIVATE);

        Calendar todayCal;

        // The day starts at the configured hour, so earlier hours count as the previous day.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= netPreferences.getInt("startingHour", 0) ){

            todayCal = Calendar.getInstance();
        }else{
            // With startingHour 6, a start at 03:00 formats the previous calendar day, while a
            // start at 06:00 or later uses the current day.
            todayCal = Calendar.getInstance();
            todayCal.add(Calendar.DAY_OF_MONTH, -1);
        }

        String format = dateFormat.format(todayCal.getTime());
        if (!Intrinsics.areEqual(date, format)) {
            // The broadcast is limited to this package and is addressed to PermanentBroadcast with
            // the custom date-changed action.
            Intent intent2 = new Intent(this.getApplicationContext(), PermanentBroadcast.class);
            intent2.setAction("com.example.ACTION_DATE_CHANGED");
            intent2.setPackage(this.getPackageName());
            sendBroadcast(intent2);
        }
        TrafficState state = ISMApplication.trafficState;
        Context applicationContext = this.getApplicationContext();
        // Traffic is refreshed on every start command, whether or not the day changed.
        state.refreshTraffic(applicationContext);

        return super.onStartCommand(intent, i, startId);
    }

    public final Notification.Builder getNotificationBuilder() {
        // The first call creates the builder, and the show channel if needed. Later calls return
        // that same instance, which may be null.
        return (Notification.Builder) this.builderHolder.getValue();
    }

    public final SharedPreferences getPreferences() {
        Context context = getApplicationContext();
        // "net" is the shared settings file. The result is null when there is no application
        // context.
        return context != null ? context.getSharedPreferences("net", MODE_PRIVATE) : null;
    }

    /**
     * Types 1 to 4 build the title as speed, upload total, download total, or download then
     * upload; any other value leaves only the telephony part. The first argument is used only by
     * type 1, and the totals only by types 2 to 4.
     */
    public final Notification buildNotification(long bytesPerSecond, long totalRxBytes, long totalTxBytes, Icon speedIcon, int notiType) {
        Notification.Builder notificationBuilder = getNotificationBuilder();
        if (notificationBuilder != null) {
            notificationBuilder.setSmallIcon(speedIcon);
        }

        StringBuilder notificationStringBuilder = this.notificationStringBuilder;
        notificationStringBuilder.delete(0, notificationStringBuilder.length());
        int typeIndex = notiType - 1;
        if (typeIndex == 0) {
            this.notificationStringBuilder.append(this.speedPrefix).append(formatBytes(bytesPerSecond));
        } else if (typeIndex == 1) {
            this.notificationStringBuilder.append(uploadLabel).append(formatBytes(totalTxBytes));
        } else if (typeIndex == 2) {
            this.notificationStringBuilder.append(downLabel).append(formatBytes(totalRxBytes));
        } else if (typeIndex == 3) {
            // For example, type 4 with 2048 received and 512 sent, in bytes, gives downLabel, "2",
            // KBpsSuffix, uploadLabel, "512", BpsSuffix.
            this.notificationStringBuilder.append(downLabel).append(formatBytes(totalRxBytes)).append(uploadLabel).append(formatBytes(totalTxBytes));
        }
        // With telephony, the ssid and signal go at the end of the title; without it they move to
        // the end of the text, after the Wi-Fi total.
        if (hasTelephony) {

            StringBuilder notificationStringBuilder2 = this.notificationStringBuilder;
            TrafficState trafficState = ISMApplication.trafficState;
            notificationStringBuilder2.append(trafficState.ssid).append(" ");
            notificationStringBuilder2.append(trafficState.signalText);
        }
        String notificationTitle = this.notificationStringBuilder.toString();

        notificationStringBuilder = this.notificationStringBuilder;
        notificationStringBuilder.delete(0, notificationStringBuilder.length());

        if (hasTelephony) {
            notificationStringBuilder = notificationStringBuilder.append(mobilePrefix).append(mobileTotal).append("   ").append(wifiPrefix).append(wifiTotal);
        } else {
            StringBuilder notificationStringBuilder2 = notificationStringBuilder.append(wifiPrefix).append(wifiTotal).append("   ");
            TrafficState trafficState = ISMApplication.trafficState;

            notificationStringBuilder2.append(trafficState.ssid).append(" ");
            notificationStringBuilder2.append(trafficState.signalText);
        }

        // The builder is updated in place, so the visibility and channel chosen in onCreate carry
        // over to every notification built here.
        Notification.Builder notificationBuilder2 = getNotificationBuilder();
        if (notificationBuilder2 != null) {
            Notification.Builder title = notificationBuilder2.setContentTitle(notificationTitle);
            if (title != null) {
                title.setContentText(this.notificationStringBuilder.toString());
            }
        }
        Notification.Builder notificationBuilder3 = getNotificationBuilder();
        // Returns null only when no builder could be created.
        return notificationBuilder3 != null ? notificationBuilder3.build() : null;
    }

    // Picks the bit or byte unit suffixes by the Use_bits setting.
    public final CharSequence formatBytes(long bytesValue) {
        if (useBits) {
            // Values below 1024 print as is. Values below 1,048,576 print as truncated whole kilo
            // units (1536 gives "1"), and larger values as mega units with up to two decimals
            // (1,572,864 gives "1.5").
            if (bytesValue < 1024) {
                return bytesValue + bpsSuffix;
            } else if (bytesValue < 1048576) {
                return bytesValue / 1024 + kbpsSuffix;
            } else {
                return twoDecimalFormat.format((float) bytesValue / 1048576) + mbpsSuffix;
            }
        }
        // Same thresholds and arithmetic as the branch above; only the suffix strings differ.
        if (bytesValue < 1024) {
            return bytesValue + BpsSuffix;
        } else if (bytesValue < 1048576) {
            return bytesValue / 1024 + KBpsSuffix;
        } else {
            return twoDecimalFormat.format((float) bytesValue / 1048576) + MBpsSuffix;
        }
    }
}
