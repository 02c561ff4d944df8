/*
 * Shows the main data-usage screen. onCreate runs one-time migrations and at most one startup
 * dialog, stores theme colors in shared companion state, and starts the speed meter service.
 * onResume rebuilds a 29-row table of per-day mobile, wifi and total megabytes from the "netdate"
 * preferences, sums the 30-day, 7-day and this-month periods, and then starts a once-a-second
 * handler loop. Each tick reads today's byte counters, plus the service's pending traffic when the
 * service instance exists, and writes today plus each period sum into the summary cells; cells are
 * recolored only on the first tick after a resume. onPause stops the loop, and the Exit menu stops
 * the service and sets temp_exit so the next onCreate re-registers the receiver.
 */
package com.talvovan.speed.meter.lite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.icu.text.DateFormat
import android.icu.text.DecimalFormat
import android.icu.text.SimpleDateFormat
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TableLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.appcompat.app.AppCompatActivity
import base.ActivityDialogListener
import base.ActivitySetup
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import app.dialogs.BuyButtonListener
import app.feedback.DialogButtonListener
import app.feedback.ReceiverManager
import app.feedback.ResetDialogListener
import app.feedback.SupportDialogListener
import app.tasks.ConfigHelper
import logging.LogHelper
import stats.UsageStats

class MainActivity : AppCompatActivity() {

    /**
     * Cells for the 30-day row, where suffixes 1, 2 and 3 hold mobile, wifi and total, as the
     * handler's writes show; the 7-day and this-month cells use the same order.
     */
    var last30Value1: TextView? = null
    var last30Value2: TextView? = null
    var last30Value3: TextView? = null
    var last7Value1: TextView? = null
    var last7Value2: TextView? = null
    var last7Value3: TextView? = null
    var thisMonthValue1: TextView? = null
    var thisMonthValue2: TextView? = null
    var thisMonthValue3: TextView? = null
    /**
     * Today's cells, rewritten on every handler tick.
     */
    var totalTodayView: TextView? = null
    var mobileTodayView: TextView? = null
    var wifiTodayView: TextView? = null
    /**
     * Header and row-label views; onResume sets only their colors and never their text, apart from
     * padding on the today label.
     */
    var todayLabel: TextView? = null
    var dateLabel: TextView? = null
    var last30DaysLabel: TextView? = null
    var last7DaysLabel: TextView? = null
    var thisMonthLabel: TextView? = null
    var mobileLabel: TextView? = null
    var wifiLabel: TextView? = null
    var totalLabel: TextView? = null

    /**
     * Period sums in megabytes, built by onResume from past days only. Each handler tick adds
     * today's live value on top, so these sums must never include today.
     */
    var last30Mobile = 0f
    var last30Wifi = 0f
    var last30Total = 0f
    var last7Mobile = 0f
    var last7Wifi = 0f
    var last7Total = 0f
    var thisMonthMobile = 0f
    var thisMonthWifi = 0f
    var thisMonthTotal = 0f
    /**
     * Today's megabytes as of the latest tick; the total is always mobile plus wifi.
     */
    var todayMobile = 0f
    var todayWifi = 0f
    var todayTotal = 0f
    /**
     * Text color for value cells; onCreate sets it to black whatever the feature state is.
     */
    var headerTextColor = 0

    /**
     * Formatters used by formatSpeed, giving no decimals, at most one, or at most two; the
     * optional-digit patterns drop trailing zeros.
     */
    val wholeNumberFormat = DecimalFormat("##")
    val oneDecimalFormat = DecimalFormat("##.#")
    val twoDecimalFormat = DecimalFormat("##.##")

    /**
     * Medium-length date formatter in the configuration locale, built in onCreate; it is used for
     * the date column and for the text-size sample.
     */
    var dateFormat: DateFormat? = null
    /**
     * Set true on each resume so the first tick recolors the summary cells with the values current
     * at that moment; later ticks leave the colors unchanged.
     */
    var needsColorUpdate = true

    /**
     * Message code 1 is the only code used: onResume clears it and posts it, and onPause removes
     * it.
     */
    val refreshHandler = ActivityHandler(this)

    /**
     * Holds the activity through a weak reference so a queued message does not keep it reachable.
     * Once the reference is cleared, handleMessage returns before posting the next tick, which
     * ends the loop.
     */
    class ActivityHandler(activity: MainActivity) : Handler() {
        val activityRef: WeakReference<MainActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (activityRef.get() == null) return
            val activity = activityRef.get()
            if (activity != null) {
                // Stored counters are in bytes, and dividing by 1048576 gives megabytes; for
                // example, 52428800 bytes becomes 50 MB.
                val preferences = activity.getNetPrefs()
                var hasData = false
                if (preferences != null) {
                    // When the service instance exists, traffic it has not yet folded into today1
                    // and today2 is read from the shared traffic state and added to the stored
                    // value.
                    val speedMeterService = SpeedMeterService.instance
                    if (speedMeterService != null) {
                        val speedSnapshot = ISMApplication.trafficState
                        val todayMobileValue = (preferences.getFloat("today1", 0f) + speedSnapshot.mobilePending) / 1048576L.toFloat()
                        val todayWifiValue = (preferences.getFloat("today2", 0f) + speedSnapshot.wifiPending) / 1048576L.toFloat()
                        activity.todayMobile = todayMobileValue
                        activity.todayWifi = todayWifiValue
                        hasData = true
                    }
                    // Without a service instance, only the persisted counters are shown.
                    if (!hasData) {
                        activity.todayMobile = preferences.getFloat("today1", 0f) / 1048576L.toFloat()
                        activity.todayWifi = preferences.getFloat("today2", 0f) / 1048576L.toFloat()
                    }
                    hasData = true
                }
                // Reached only when the net preferences are unavailable, in which case today reads
                // as zero.
                if (!hasData) {
                    activity.todayMobile = 0f
                    activity.todayWifi = 0f
                }

                activity.todayTotal = activity.todayMobile + activity.todayWifi
                activity.wifiTodayView?.text = activity.formatSpeed(activity.todayWifi)
                activity.mobileTodayView?.text = activity.formatSpeed(activity.todayMobile)
                activity.totalTodayView?.text = activity.formatSpeed(activity.todayTotal)
                // Each period cell shows the stored past-day sum plus today, so the 7-day row is
                // six past days plus today.
                activity.last30Value1?.text = activity.formatSpeed(activity.todayMobile + activity.last30Mobile)
                activity.last30Value2?.text = activity.formatSpeed(activity.todayWifi + activity.last30Wifi)
                activity.last30Value3?.text = activity.formatSpeed(activity.todayTotal + activity.last30Total)
                activity.last7Value1?.text = activity.formatSpeed(activity.todayMobile + activity.last7Mobile)
                activity.last7Value2?.text = activity.formatSpeed(activity.todayWifi + activity.last7Wifi)
                activity.last7Value3?.text = activity.formatSpeed(activity.todayTotal + activity.last7Total)
                activity.thisMonthValue1?.text = activity.formatSpeed(activity.todayMobile + activity.thisMonthMobile)
                activity.thisMonthValue2?.text = activity.formatSpeed(activity.todayWifi + activity.thisMonthWifi)
                activity.thisMonthValue3?.text = activity.formatSpeed(activity.todayTotal + activity.thisMonthTotal)

                // Period sums are divided before speedColor compares them with maxDailyValue:
                // 30-day and month values by 17, 7-day values by 4, and today's values by 1. Each
                // total uses twice the divisor of its mobile or wifi cell.
                if (activity.needsColorUpdate) {
                    activity.wifiTodayView?.setTextColor(activity.headerTextColor)
                    activity.mobileTodayView?.setTextColor(activity.headerTextColor)
                    activity.totalTodayView?.setTextColor(activity.headerTextColor)
                    activity.last30Value1?.setTextColor(activity.headerTextColor)
                    activity.last30Value2?.setTextColor(activity.headerTextColor)
                    activity.last30Value3?.setTextColor(activity.headerTextColor)
                    activity.last7Value1?.setTextColor(activity.headerTextColor)
                    activity.last7Value2?.setTextColor(activity.headerTextColor)
                    activity.last7Value3?.setTextColor(activity.headerTextColor)
                    activity.thisMonthValue1?.setTextColor(activity.headerTextColor)
                    activity.thisMonthValue2?.setTextColor(activity.headerTextColor)
                    activity.thisMonthValue3?.setTextColor(activity.headerTextColor)

                    activity.wifiTodayView?.setBackgroundColor(activity.speedColor(activity.todayWifi))
                    activity.mobileTodayView?.setBackgroundColor(activity.speedColor(activity.todayMobile))
                    activity.totalTodayView?.setBackgroundColor(activity.speedColor(activity.todayTotal / 2f))
                    activity.last30Value1?.setBackgroundColor(activity.speedColor((activity.todayMobile + activity.last30Mobile) / 17f))
                    activity.last30Value2?.setBackgroundColor(activity.speedColor((activity.todayWifi + activity.last30Wifi) / 17f))
                    activity.last30Value3?.setBackgroundColor(activity.speedColor((activity.todayTotal + activity.last30Total) / (17f * 2f)))
                    activity.last7Value1?.setBackgroundColor(activity.speedColor((activity.todayMobile + activity.last7Mobile) / 4f))
                    activity.last7Value2?.setBackgroundColor(activity.speedColor((activity.todayWifi + activity.last7Wifi) / 4f))
                    activity.last7Value3?.setBackgroundColor(activity.speedColor((activity.todayTotal + activity.last7Total) / 8f))
                    activity.thisMonthValue1?.setBackgroundColor(activity.speedColor((activity.todayMobile + activity.thisMonthMobile) / 17f))
                    activity.thisMonthValue2?.setBackgroundColor(activity.speedColor((activity.todayWifi + activity.thisMonthWifi) / 17f))
                    activity.thisMonthValue3?.setBackgroundColor(activity.speedColor((activity.todayTotal + activity.thisMonthTotal) / (17f * 2f)))

                    activity.needsColorUpdate = false
                }
            }
            // Reposts itself every second; the chain stops only when onPause or onResume removes
            // code 1, or when the activity reference is cleared.
            sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Takes megabytes and picks the unit by size: whole MB below 1000 (512 gives "512 MB"), then
     * GB with two decimals below 102400 MB (2500 gives 2500/1024 = 2.44 GB), one decimal below
     * 1024000 MB, then TB below 1e9. Larger values, or missing resources, give "???".
     */
    fun formatSpeed(v: Float): String {
        val appContext = applicationContext
        val resources = appContext?.resources ?: return "???"
        return when {
            v < 1f -> "${oneDecimalFormat.format(v)} ${resources.getString(R.string.MB)}"
            v < 1000f -> "${wholeNumberFormat.format(v)} ${resources.getString(R.string.MB)}"
            v < 100f * 1024f -> "${twoDecimalFormat.format(v / 1024f)} ${resources.getString(R.string.GB)}"
            v < 1000f * 1024f -> "${oneDecimalFormat.format(v / 1024f)} ${resources.getString(R.string.GB)}"
            v < 1e9f -> "${twoDecimalFormat.format(v / 1024f / 1024f)} ${resources.getString(R.string.TB)}"
            else -> "???"
        }
    }

    fun speedColor(v: Float): Int {
        if (!isFeatureUnlocked()) {
            // Locked state returns a constant whose top byte is 40 in hex ("28"), followed by
            // fixed digits, whatever v is.
            return java.lang.Long.parseLong(Integer.toHexString(40) + "222222", 16).toInt()
        }
        // Alpha grows linearly from 45 at zero to 215 at maxDailyValue and stays at 215 above it;
        // for example, a maxDailyValue of 1000 and v of 500 give 45 + 85 = 130. Hue, saturation
        // and value come from hsvColor, which onCreate leaves holding the values_* settings.
        val alpha = if (v < maxDailyValue) {
            (45f + (v * 170f / maxDailyValue.toFloat())).toInt()
        } else {
            215
        }
        return Color.HSVToColor(alpha, hsvColor)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Formats a fixed instant with the shared US-locale key format and compares the result
        // with the literal. If they differ, the key format is replaced by a default-locale one.
        val expectedDateKey = storageDateFormat.format(Date(1415448221926))
        if (expectedDateKey != "08-11-2014") {
            storageDateFormat = SimpleDateFormat("dd-MM-yyyy")
        }

        val config = resources.configuration
        val netPrefs = getNetPrefs()
        if (netPrefs != null) {
            // One-time migration guarded by the arabic_date_correted flag: when default-locale
            // date text differs from US-locale text, per-day entries stored under locale-formatted
            // keys are copied to US-formatted keys.
            if (!netPrefs.getBoolean("arabic_date_correted", false)) {
                val datePrefs = getDatePrefs()
                if (datePrefs != null) {
                    // The tracked day starts at startingHour, and before that hour the previous
                    // calendar day is still current; for example, hour 6 at 03:00 uses yesterday.
                    val hour = getApplicationContext().getSharedPreferences("net", Context.MODE_PRIVATE).getInt("startingHour", 0)
                    val currentCalendar = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= hour) {
                        Calendar.getInstance()
                    } else {
                        Calendar.getInstance().apply { add(Calendar.DATE, -1) }
                    }
                    val editor = datePrefs.edit()
                    val formatLatin = SimpleDateFormat("dd-MM-yyyy")
                    val formatUs = SimpleDateFormat("dd-MM-yyyy", Locale.US)
                    val latinDate = formatLatin.format(currentCalendar.time)
                    val usDate = formatUs.format(currentCalendar.time)
                    // Equal texts mean the keys already match, so nothing is copied, but the flag
                    // below is still set.
                    if (latinDate != usDate) {
                        // Steps back before each read, so the 32 passes cover the 32 days before
                        // the current tracked day. The "1" prefix marks mobile entries and "2"
                        // marks wifi; zero entries are skipped and the old keys are left in place.
                        for (j in 0..31) {
                            currentCalendar.add(Calendar.DATE, -1)
                            val latinKey = formatLatin.format(currentCalendar.time)
                            val usKey = formatUs.format(currentCalendar.time)
                            if (datePrefs.getFloat("1$latinKey", 0f) != 0f) {
                                editor.putFloat("1$usKey", datePrefs.getFloat("1$latinKey", 0f))
                            }
                            if (datePrefs.getFloat("2$latinKey", 0f) != 0f) {
                                editor.putFloat("2$usKey", datePrefs.getFloat("2$latinKey", 0f))
                            }
                        }
                        editor.apply()

                        // The stored current day is rewritten in US format only if one was ever
                        // saved, since "null" is the default.
                        if (netPrefs.getString("date", "null") != "null") {
                            val adjustedCalendar = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= hour) {
                                Calendar.getInstance()
                            } else {
                                Calendar.getInstance().apply { add(Calendar.DATE, -1) }
                            }
                            val dateValue = formatUs.format(adjustedCalendar.time)
                            netPrefs.edit().putString("date", dateValue).apply()
                        }
                    }
                    netPrefs.edit().putBoolean("arabic_date_correted", true).apply()
                }
            }
            // Runs only when net preferences exist, and always before super.onCreate.
            ConfigHelper.applyConfiguration(this, config)
        }

        super.onCreate(savedInstanceState)

        // The battery prompt requires all of these: not a first run, no temp exit from the menu,
        // no service instance, no battery-optimization exemption, an active network, and an
        // unchanged version code.
        var shouldShowBatteryPrompt = false
        var isFirstRun = true
        val prefs = getNetPrefs()
        if (prefs != null) {
            isFirstRun = prefs.getBoolean("firstRun", true)
            val versionCode = prefs.getInt("versioncode", 0)
            // True whenever the stored version code differs from the installed one, including the
            // first launch, where the stored default is 0.
            val hasUpdate = versionCode != packageManager.getPackageInfo(packageName, 0).versionCode
            var hasInternet = false
            val activeNetwork = (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork
            if (activeNetwork != null) hasInternet = true
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            val isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName)
            // temp_exit still holds the previous session's value here because it is cleared only
            // after setContentView, so a relaunch after Exit never shows the battery prompt.
            val tempExit = prefs.getBoolean("temp_exit", false)
            shouldShowBatteryPrompt = if (!isFirstRun && !tempExit) {
                SpeedMeterService.instance == null && !isIgnoringBatteryOptimizations && hasInternet && !hasUpdate
            } else false
            LogHelper.log("shouldShowBatteryOptimizationDialog: $shouldShowBatteryPrompt")

            val sharedPrefs = getSharedPreferences("net", Context.MODE_PRIVATE)
            // Showing the ad info dialog skips all other startup dialogs
            run dialogs@{
                // Stored version codes 1 through 39 get ads_enabled set and see the ad info
                // dialog; a first run only sets the flag.
                if (versionCode in 1..39) {
                    sharedPrefs.edit().putBoolean("ads_enabled", true).apply()
                    if (sharedPrefs.getBoolean("ads_enabled", false)) {
                        val builder = AppCompatAlertDialog.Builder(this)
                            .setTitle(getString(R.string.first_run_ad_info_title))
                            .setMessage(getString(R.string.first_run_ad_info_content))
                            .setCancelable(true)
                            .setPositiveButton(R.string.OK, DialogButtonListener.DISMISS_BUTTON)
                            .create()
                        builder.show()
                        return@dialogs
                    }
                } else if (isFirstRun) {
                    sharedPrefs.edit().putBoolean("ads_enabled", true).apply()
                }

                // The counter is read before the increment, so the prompt can appear on the 1st,
                // 4th, 11th and 21st counted launch. Every launch that gets past the ad block is
                // counted, whether or not the prompt shows.
                val promptCount = sharedPrefs.getInt("battery_optimization_prompt_count", 0)
                sharedPrefs.edit().putInt("battery_optimization_prompt_count", promptCount + 1).apply()

                // The remaining dialogs exclude each other: the battery prompt comes first, then
                // the support upsell, then the rating prompt.
                when {
                    shouldShowBatteryPrompt &&
                        (promptCount == 0 || promptCount == 3 || promptCount == 10 || promptCount == 20) -> {
                        // The positive button hands the activity and code 1 to
                        // ActivityDialogListener.
                        AlertDialog.Builder(this)
                            .setTitle("Notification not showing?")
                            .setMessage("We detected that the notification service was not running. This might happen because system may have killed the app as part of Battery Optimisation. We recommend whitelisting this app to make sure notification service continues to work as expected.")
                            .setPositiveButton("Disable Battery Optimization", ActivityDialogListener(this, 1))
                            .setNegativeButton(getString(R.string.Cancel), DialogButtonListener.CANCEL_BUTTON)
                            .create()
                            .show()
                    }
                    else -> {
                        val adPrefs = getSharedPreferences("net", Context.MODE_PRIVATE)
                        val adsEnabled = adPrefs.getBoolean("ads_enabled", false)
                        // Also read before the increment; with ads disabled, the upsell fires at
                        // counts 20, 40, 60 and so on, because the count must exceed 5 and divide
                        // evenly by 20.
                        val askCount = adPrefs.getInt("ad_enable_attempt", 0)
                        adPrefs.edit().putInt("ad_enable_attempt", askCount + 1).apply()
                        if (!adsEnabled && askCount > 5 && askCount % 20 == 0) {
                            val builder = AlertDialog.Builder(this)
                            val view = View.inflate(this, R.layout.enable_ads_upsell_dialog, null)
                            val messageView = view.findViewById<View>(R.id.buyapp_text) as TextView
                            messageView.setText(getString(R.string.ask_support_text))
                            builder.setView(view)
                                .setTitle(R.string.support_us_title)
                                .setNegativeButton(getString(R.string.remind_later), DialogButtonListener.DISMISS_BUTTON)
                                .setNeutralButton(getString(R.string.allow_ads), SupportDialogListener(this))
                                .setPositiveButton(getString(R.string.buy_button), BuyButtonListener(this, 0))
                            builder.create().show()
                        } else {
                            // Starts at 1 by default, and the rating prompt appears at counts 25
                            // and 105 and at every multiple of 250.
                            val openCount = sharedPrefs.getInt("open_count", 1)
                            sharedPrefs.edit().putInt("open_count", openCount + 1).apply()
                            if (openCount == 25 || openCount == 105 || openCount % 250 == 0) {
                                val ratingDialog = AppCompatAlertDialog.Builder(this)
                                ratingDialog.setMessage(getString(R.string.rate_app_body))
                                    .setTitle(getString(R.string.rate_app_title))
                                    .setCancelable(true)
                                    .setPositiveButton(getString(R.string.rate_app_now), BuyButtonListener(this, 1))
                                    .setNegativeButton(getString(R.string.rate_app_later), DialogButtonListener.CANCEL_BUTTON)
                                ratingDialog.create().show()
                            }
                        }
                    }
                }
            }

            try {
                // On a version change, one specific custom mobile interface name stops the running
                // service and resets mob_interface to 0. The new version code is then stored so
                // this runs once per update. Any exception skips the rest and leaves the old code,
                // so the next launch tries again.
                if (hasUpdate) {
                    if (prefs.getString("custom_mob_iface", "") == "rmnet_ipa0") {
                        val service = getApplicationContext()
                        if (service.getSharedPreferences("net", Context.MODE_PRIVATE).getBoolean("serviceRunning", false)) {
                            service.stopService(Intent(service, SpeedMeterService::class.java))
                        }
                        prefs.edit().putInt("mob_interface", 0).apply()
                    }
                    prefs.edit().putInt("versioncode", packageManager.getPackageInfo(packageName, 0).versionCode).apply()
                }
            } catch (_: Exception) {
            }

            // First-run defaults; the color keys match the fallbacks read just below, so the theme
            // looks the same before and after they are written.
            if (isFirstRun) {
                prefs.edit().putBoolean("UseBold", false).apply()
                prefs.edit().putInt("droid_ver", Build.VERSION.SDK_INT).apply()
                prefs.edit().putBoolean("lollipop_mob_iface_changed", true).apply()
                prefs.edit().putLong("install_millis", System.currentTimeMillis()).apply()
                prefs.edit().putBoolean("firstRun", false).apply()
                prefs.edit().putFloat("global_hue", 215f)
                    .putFloat("header_saturation", 0.7f)
                    .putFloat("header_value", 0.93f)
                    .putFloat("values_saturation", 0.4f)
                    .putFloat("values_value", 0.95f)
                    .putBoolean("whitetext", false).apply()
                if (!prefs.getBoolean("firstRun", true) && "lite" == "pro") {
                    val intent = Intent()
                    intent.setPackage("com.talvovan.speed.meter.lite")
                    intent.action = "com.ism.fetch.lite.data"
                    sendBroadcast(intent)
                }
                UsageStats.onFirstRun(this)
            }

            // The first HSV set, with header saturation and value, only feeds backgroundColor. The
            // second set replaces it with the values_* settings, which speedColor reads later, so
            // the order of these assignments matters.
            hsvColor = floatArrayOf(
                prefs.getFloat("global_hue", 215f),
                prefs.getFloat("header_saturation", 0.7f),
                prefs.getFloat("header_value", 0.93f)
            )
            backgroundColor = if (isFeatureUnlocked()) {
                Color.HSVToColor(255, hsvColor)
            } else {
                // Locked state uses a top byte of 180 in hex ("b4") followed by fixed digits.
                // parseLong is needed because this value exceeds Int range, and toInt wraps it to
                // the packed color.
                java.lang.Long.parseLong(Integer.toHexString(180) + "222222", 16).toInt()
            }
            hsvColor = floatArrayOf(
                prefs.getFloat("global_hue", 215f),
                prefs.getFloat("values_saturation", 0.4f),
                prefs.getFloat("values_value", 0.95f)
            )
            headerTextColor = Color.BLACK
            // Unlocked state uses whitetext to choose between two fixed packed colors; locked
            // state always uses -1.
            textColor = if (isFeatureUnlocked()) {
                if (prefs.getBoolean("whitetext", false)) -1 else -16777216
            } else {
                -1
            }
        }

        supportActionBar?.title = "  ${getString(R.string.app_name)}"
        supportActionBar?.setDisplayShowHomeEnabled(true)
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, config.locale)
        setContentView(R.layout.main)
        ActivitySetup.setUp(this)
        window.setBackgroundDrawable(null)

        // Exit left temp_exit set after unregistering the receiver, so here the receiver is
        // registered again and the flag is cleared.
        val netPrefsAfterLayout = getNetPrefs()
        if (netPrefsAfterLayout != null && netPrefsAfterLayout.getBoolean("temp_exit", false)) {
            ISMApplication.registrar.registerForegroundReceiver()
            netPrefsAfterLayout.edit().putBoolean("temp_exit", false).apply()
        }

        val appContext = getApplicationContext()
        val serviceIntent = Intent(appContext, SpeedMeterService::class.java)
        // Started as a foreground service on every create, including after Exit stopped it.
        appContext.startForegroundService(serviceIntent)

        // These lookups must follow setContentView; the handler and onResume, which run later,
        // read these fields.
        mobileTodayView = findViewById(R.id.textView002)
        wifiTodayView = findViewById(R.id.textView003)
        totalTodayView = findViewById(R.id.textView004)
        last30Value1 = findViewById(R.id.Last30_1)
        last30Value2 = findViewById(R.id.Last30_2)
        last30Value3 = findViewById(R.id.Last30_3)
        last7Value1 = findViewById(R.id.Last7_1)
        last7Value2 = findViewById(R.id.Last7_2)
        last7Value3 = findViewById(R.id.Last7_3)
        thisMonthValue1 = findViewById(R.id.thismonth1)
        thisMonthValue2 = findViewById(R.id.thismonth2)
        thisMonthValue3 = findViewById(R.id.thismonth3)
        dateLabel = findViewById(R.id.Date)
        mobileLabel = findViewById(R.id.Mobile)
        wifiLabel = findViewById(R.id.Wifi)
        totalLabel = findViewById(R.id.Total)
        last7DaysLabel = findViewById(R.id.Last7_days)
        last30DaysLabel = findViewById(R.id.Last_30_days)
        thisMonthLabel = findViewById(R.id.Thismonth)
        todayLabel = findViewById(R.id.today)
    }

    /**
     * Always returns true so the inflated menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu) = true.apply {
        menuInflater.inflate(R.menu.main, menu)
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // Stops the service when serviceRunning is set, unregisters the application's main
            // receiver, marks it unregistered, and sets temp_exit before finishing.
            item.itemId == R.id.exit -> {
                val serviceContext = getApplicationContext()
                val sharedPrefs = serviceContext.getSharedPreferences("net", Context.MODE_PRIVATE)
                if (sharedPrefs.getBoolean("serviceRunning", false)) {
                    serviceContext.stopService(Intent(serviceContext, SpeedMeterService::class.java))
                }
                LogHelper.log("unRegisterMainBroadcast")
                val appContext = ISMApplication.instance
                appContext?.unregisterReceiver(ISMApplication.mainBroadcast)
                ISMApplication.registeredReceiver = false
                getNetPrefs()?.edit()?.putBoolean("temp_exit", true)?.apply()
                this.finish()
            }
            item.itemId == R.id.Settings -> startActivity(Intent(this, PreferencesListActivity::class.java))
            // The two checkbox views and the activity are handed to ResetDialogListener for the
            // Yes button.
            item.itemId == R.id.resetStats -> {
                val dialogBuilder = AlertDialog.Builder(this)
                val dialogView = this.layoutInflater.inflate(R.layout.reset_stat_dialog, null)
                val mobileCheck = dialogView.findViewById<View>(R.id.reset_mob) as CheckBox
                val wifiCheck = dialogView.findViewById<View>(R.id.reset_wifi) as CheckBox

                dialogBuilder.setView(dialogView)
                    .setPositiveButton(getString(R.string.Yes), ResetDialogListener(mobileCheck, wifiCheck, this))
                    .setNegativeButton(getString(R.string.Cancel), DialogButtonListener.CANCEL_BUTTON)
                dialogBuilder.create().show()
            }
        }
        // Every branch falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    public override fun onPause() {
        super.onPause()
        // Clears MainInForeground and stops the tick chain; onResume sets both back.
        getNetPrefs()?.edit()?.putBoolean("MainInForeground", false)?.apply()
        refreshHandler.removeMessages(1)
    }

    public override fun onResume() {
        super.onResume()
        // Makes the next tick recolor the summary cells.
        needsColorUpdate = true

        val netPrefs = getNetPrefs()
        if (netPrefs != null) {
            netPrefs.edit().putBoolean("MainInForeground", true).apply()
            val lastSavedDate = netPrefs.getString("date", "null")
            val expectedDate = storageDateFormat
            val hour = getApplicationContext().getSharedPreferences("net", Context.MODE_PRIVATE).getInt("startingHour", 0)
            val currentCalendar = if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= hour) {
                Calendar.getInstance()
            } else {
                Calendar.getInstance().apply { add(Calendar.DATE, -1) }
            }
            // When the stored day differs from the current tracked day key, a date-changed
            // broadcast is sent to PermanentBroadcast within this package.
            if (lastSavedDate != expectedDate.format(currentCalendar.time)) {
                val intent = Intent(getApplicationContext(), PermanentBroadcast::class.java)
                intent.action = "com.example.ACTION_DATE_CHANGED"
                intent.setPackage(packageName)
                sendBroadcast(intent)
            }
        }

        val prefsForGraph = getNetPrefs()
        if (prefsForGraph != null) {
            // Sets the speedColor scale to the larger of 200 and the stored 30-day total, times
            // 1.2 with telephony or 2 without, divided by the number of active days (at least 1).
            // For example, 3000 MB over 20 days with telephony gives 3000 × 1.2 / 20 = 180.
            // last30all and number_of_days come from the previous resume, since this method
            // rewrites them further down.
            val mobileFactor = if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) 1.2f else 2f
            maxDailyValue = (max(200, prefsForGraph.getFloat("last30all", 200f).toInt()).toFloat() * mobileFactor / max(1, prefsForGraph.getInt("number_of_days", 1)).toFloat()).toInt()
        }

        // Reset on every resume because the loop below adds into these sums.
        last30Mobile = 0f; last30Wifi = 0f
        last30Total = 0f
        last7Mobile = 0f; last7Wifi = 0f
        last7Total = 0f
        thisMonthMobile = 0f; thisMonthWifi = 0f
        thisMonthTotal = 0f

        val helper = ReceiverManager.helper
        // Both calendars start at the same stats date: calendar30 walks back through the table
        // rows, while calendar7 is moved to the configured period start.
        val calendar30 = helper.getStatsDate(getApplicationContext())
        val calendar7 = helper.getStatsDate(getApplicationContext())
        val table: TableLayout = findViewById(R.id.table)

        getNetPrefs()?.let { prefs ->
            val startDay = prefs.getInt("startingDay", 1)
            val startMonth = prefs.getInt("startingMonth", -1)

            // If the stats date's month comes before startMonth, the period start falls in the
            // previous year.
            if (calendar30.get(Calendar.MONTH) < startMonth) {
                calendar7.add(Calendar.YEAR, -1)
            }
            calendar7.set(Calendar.MONTH, startMonth)
            calendar7.set(Calendar.DATE, startDay)

            var weekOffset = 6
            // Whole days from the period start to the stats date, where the 1500 ms slack lets an
            // almost exact multiple round up. For example, a stats date on the 10th with start day
            // 1 gives 9, so the rows for the 9th back to the 1st go into the month sums.
            var monthOffset = ((calendar30.timeInMillis + 1500 - calendar7.timeInMillis) / 86400000L).toInt()
            var activeDays = 0
            val datePrefs = getDatePrefs()
            if (datePrefs != null) {
                // Each of the 29 passes steps calendar30 back one day before reading, so the rows
                // cover the 29 days before the stats date. weekOffset 6 admits only the first six
                // rows into the 7-day sums.
                for (i2 in 0..28) {
                    calendar30.add(Calendar.DATE, -1)
                    val dateKey = storageDateFormat.format(calendar30.time)
                    // Row views in each column are four ids apart, and index4 is that offset for
                    // getIndexedViewId.
                    val index4 = i2 * 4

                    val mobileValue = datePrefs.getFloat("1$dateKey", 0f)
                    (table.findViewById<View?>(getIndexedViewId(R.id.textView006, index4)) as TextView).apply {
                        text = formatSpeed(mobileValue)
                        setBackgroundColor(speedColor(mobileValue))
                        setTextColor(headerTextColor)
                    }
                    last30Mobile += mobileValue
                    if (weekOffset > 0) last7Mobile += mobileValue
                    if (monthOffset > 0) thisMonthMobile += mobileValue

                    val wifiValue = datePrefs.getFloat("2$dateKey", 0f)
                    (table.findViewById<View?>(getIndexedViewId(R.id.textView007, index4)) as TextView).apply {
                        text = formatSpeed(wifiValue)
                        setBackgroundColor(speedColor(wifiValue))
                        setTextColor(headerTextColor)
                    }
                    last30Wifi += wifiValue
                    if (weekOffset > 0) last7Wifi += wifiValue
                    if (monthOffset > 0) thisMonthWifi += wifiValue

                    val dayTotal = datePrefs.getFloat("1$dateKey", 0f) + datePrefs.getFloat("2$dateKey", 0f)
                    (table.findViewById<View?>(getIndexedViewId(R.id.textView008, index4)) as TextView).apply {
                        text = formatSpeed(dayTotal)
                        // Total cells use half their value for color, matching the today total
                        // cell.
                        setBackgroundColor(speedColor(dayTotal / 2f))
                        setTextColor(headerTextColor)
                    }

                    // Only days with traffic count toward number_of_days, which divides the next
                    // maxDailyValue.
                    if (dayTotal > 0) activeDays++
                    last30Total += dayTotal
                    if (weekOffset > 0) last7Total += dayTotal
                    if (monthOffset > 0) thisMonthTotal += dayTotal

                    weekOffset--
                    monthOffset--
                }
            }
            // Saved for the maxDailyValue computation on the next resume.
            prefs.edit().putFloat("last30all", last30Total).putInt("number_of_days", activeDays).apply()
        }

        // Undoes the loop's 29 steps back so the date-column loop below walks the same days.
        calendar30.add(Calendar.DATE, 29)
        val sampleDate = Calendar.getInstance()
        // A fixed instant used only as sample text for measuring the width of a formatted date.
        sampleDate.timeInMillis = 1_385_580_250_304L

        val screenDensity = resources.displayMetrics.density
        // Pixel width divided by density gives the width in dp; screens below 600 dp get the
        // smaller size.
        val screenWidth = windowManager.defaultDisplay.width / screenDensity
        var textSize = if (screenWidth < 600f) 14.5f else 18f
        val dateLabelView = (findViewById<View?>(R.id.textView005)) as TextView
        dateLabelView.textSize = textSize

        if (screenWidth < 480f) {
            // Below 480 dp, the size is scaled so the sample date fits in 29.5% of the screen
            // width minus 16 dp, because text width grows linearly with size. For example, 1080 px
            // at density 3 gives (318.6 − 48) × 14.5 = 3923.7, and a sample 300 px wide gives
            // about 13.1. The size is only ever reduced.
            val available = (0.295f * windowManager.defaultDisplay.width - 16 * screenDensity) * textSize
            val paint = dateLabelView.paint
            val sample = dateFormat?.format(sampleDate.time).orEmpty()
            val measured = paint.measureText(sample)
            val adjusted = available / measured
            if (!(adjusted > textSize)) textSize = adjusted
        }

        for (i2 in 0..28) {
            calendar30.add(Calendar.DATE, -1)
            // Same walk as the data loop, filling column textView005 with date cells in the label
            // colors.
            val label = dateFormat?.format(calendar30.time)
            (table.findViewById<View?>(getIndexedViewId(R.id.textView005, i2 * 4)) as TextView).apply {
                this.textSize = textSize
                text = label
                setBackgroundColor(backgroundColor)
                setTextColor(textColor)
            }
        }

        // Labels longer than nine characters get 10 dp of left padding.
        if (todayLabel?.text?.length ?: 0 > 9) {
            todayLabel?.setPadding((10 * screenDensity).toInt(), 0, 0, 0)
        }

        todayLabel?.setBackgroundColor(backgroundColor)
        last7DaysLabel?.setBackgroundColor(backgroundColor)
        last30DaysLabel?.setBackgroundColor(backgroundColor)
        thisMonthLabel?.setBackgroundColor(backgroundColor)
        dateLabel?.setBackgroundColor(backgroundColor)
        mobileLabel?.setBackgroundColor(backgroundColor)
        wifiLabel?.setBackgroundColor(backgroundColor)
        totalLabel?.setBackgroundColor(backgroundColor)
        dateLabel?.setTextColor(textColor)
        mobileLabel?.setTextColor(textColor)
        wifiLabel?.setTextColor(textColor)
        totalLabel?.setTextColor(textColor)
        todayLabel?.setTextColor(textColor)
        last7DaysLabel?.setTextColor(textColor)
        last30DaysLabel?.setTextColor(textColor)
        thisMonthLabel?.setTextColor(textColor)
        // Restarts the tick chain, first removing any queued tick so only one chain runs.
        refreshHandler.removeMessages(1)
        refreshHandler.sendEmptyMessage(1)
    }

    // Maps e.g. textView006 plus an offset to the id of textViewNNN
    fun getIndexedViewId(baseResId: Int, increment: Int): Int {
        // Takes the digits after "View" in the entry name, adds the increment and pads the result
        // to three digits; for example, textView006 with increment 8 becomes textView014. A name
        // without parseable digits returns the base id, and an unknown name yields 0 from
        // getIdentifier.
        val resources = resources ?: return baseResId
        val entryName = resources.getResourceEntryName(baseResId)
        val digitsString = entryName.substringAfter("View")
        val number = digitsString.toIntOrNull() ?: return baseResId
        val target = (number + increment).toString()
        val paddedSuffix = "0".repeat(3 - target.length) + target
        val key = "${entryName.substringBefore("View")}View$paddedSuffix"
        return resources.getIdentifier(key, "id", packageName)
    }

    fun isFeatureUnlocked(): Boolean {
        val prefs = getSharedPreferences("net", Context.MODE_PRIVATE)
        // The result follows the ads_enabled flag in the net preferences.
        if (("lite" == "pro") || prefs.getBoolean("ads_enabled", false)) {
            return true
        }
        return false
    }

    public override fun attachBaseContext(base: Context?) {
        // Each non-null base context is wrapped by ConfigHelper.wrapContext before being attached;
        // a null base passes through as null.
        super.attachBaseContext(base?.let { ConfigHelper.wrapContext(it) })
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * "netdate" holds per-day floats keyed by "1" or "2" plus the storage date key, while "net"
     * holds counters, flags and settings.
     */
    fun getDatePrefs(): SharedPreferences? =
        getApplicationContext()?.getSharedPreferences("netdate", Context.MODE_PRIVATE)

    fun getNetPrefs(): SharedPreferences? =
        getApplicationContext()?.getSharedPreferences("net", Context.MODE_PRIVATE)

    /**
     * Static state shared by every instance: backgroundColor, textColor and hsvColor are set in
     * onCreate, and maxDailyValue in onResume. storageDateFormat builds the netdate keys and may
     * be replaced in onCreate.
     */
    companion object {
        // Background color for UI elements
        var backgroundColor = 0

        // Text color for UI elements
        var textColor = 0

        // Maximum daily value for scaling
        var maxDailyValue = 0

        // HSV color array for theme customization
        var hsvColor = floatArrayOf(215f, 0.7f, 0.93f)

        // Storage date format
        @JvmField
        var storageDateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
    }
}
