/*
 * Keeps the app's traffic accounting current by reacting to system broadcasts, branching on the
 * intent action. Location and connectivity changes ask ISMApplication.trafficState to refresh, and
 * connectivity changes also reset the session baseline. A date or time change archives the day's
 * counters into the "netdate" preferences, then recomputes the billing-cycle start and this
 * cycle's mobile usage. Boot clears shutdown state, re-sends the date broadcast to this receiver
 * and starts SpeedMeterService; shutdown saves totals and stops the service. All state passes
 * through the "net" and "netdate" SharedPreferences files.
 */
package com.talvovan.speed.meter.lite

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.feedback.ReceiverManager
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import logging.LogHelper

class PermanentBroadcast : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        LogHelper.log("%s", intent.action)

        // Actions are matched by string below, and an empty action can match none of them, so the
        // receiver returns right after logging.
        if (TextUtils.isEmpty(intent.action))
            return

        val pf = context.getSharedPreferences("net", Context.MODE_PRIVATE)
        if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            val enabled = permission == PackageManager.PERMISSION_GRANTED
            val am = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gpsEnabled = am.isProviderEnabled(LocationManager.GPS_PROVIDER)
            // Refreshes only when fine location is granted and the GPS provider is enabled.
            if (enabled && gpsEnabled) {
                ISMApplication.trafficState.refreshTraffic(context)
            }
        } else if (intent.action == WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION || intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION || intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            ISMApplication.trafficState.refreshTraffic(context)
            // Each network change starts a new session; the baseline and start time are taken
            // after the refresh.
            saveSessionReference(pf)
        } else if (intent.action == "com.example.ACTION_DATE_CHANGED" || intent.action == Intent.ACTION_TIME_CHANGED) {

            val format: DateFormat
            val datedefaultFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            // Formats a fixed timestamp with the US locale and compares the result with a fixed
            // expected string; the default locale is used only when they differ. The chosen format
            // builds every netdate key in this branch, so reads and writes must keep using it.
            if (datedefaultFormat.format(Date(1415448221926L)) == "08-11-2014") {
                format = datedefaultFormat
            } else {
                format = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            }

            // When no date was saved yet, the default "null" is used, so the first rollover
            // archives under the keys "1null" and "2null".
            val savedDate = pf.getString("date", "null")
            val preferences1 = context.getSharedPreferences("netdate", Context.MODE_PRIVATE)
            val dates = preferences1.edit()
            val prefEdit = pf.edit()

            val current_date = ReceiverManager.helper.getStatsDate(context)
            val currentDate = format.format(current_date.time)

            if (savedDate != currentDate) {

                prefEdit.putString("date", currentDate)
                ISMApplication.trafficState.saveMobileTotal(context)
                ISMApplication.trafficState.saveWifiTotal(context)
                // today1 and today2 hold bytes in "net" and are archived in "netdate" in MiB under
                // "1"+date and "2"+date. The new date's stored value is then loaded back and
                // scaled to bytes, so a date revisited after a clock change resumes its count. For
                // example, today1 = 10,485,760 is stored as 10.0.
                dates.putFloat("1$savedDate", pf.getFloat("today1", 0f) / (1024 * 1024))
                prefEdit.putFloat("today1", preferences1.getFloat("1$currentDate", 0f) * (1024 * 1024)).apply()
                dates.putFloat("2$savedDate", pf.getFloat("today2", 0f) / (1024 * 1024))
                prefEdit.putFloat("today2", preferences1.getFloat("2$currentDate", 0f) * (1024 * 1024))
                prefEdit.apply()
                dates.apply()
                // As date has been changed, so open main activity
                if (pf.getBoolean("MainInForeground", false)) {
                    val LaunchAct = Intent(context, MainActivity::class.java)
                    // NEW_TASK is needed because the activity is started from a receiver's context
                    // rather than from an activity.
                    LaunchAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(LaunchAct)
                }

            }


            val FirstDayStats = ReceiverManager.helper.getStatsDate(context)
            val CalcFirstDayStats = ReceiverManager.helper.getStatsDate(context)
            val userFixedDate = pf.getInt("startingDay", 1)
            val userFixedMonth = pf.getInt("startingMonth", -1)
            // Cycle length in days: plan_type 2 uses plan_period + 1, and type 1 or any other
            // value uses 30.
            val totalUserDays =
                if (pf.getInt("plan_type", 1) == 1)
                    30
                else if (pf.getInt("plan_type", 1) == 2)
                    pf.getInt("plan_period", 30) + 1
                else
                    30

            val curretMonth = FirstDayStats.get(Calendar.MONTH)
            // If the stored month comes after the current one, the cycle began last year. A
            // startingMonth of -1 leaves the current month and year unchanged, because no month is
            // below -1.
            if (curretMonth < userFixedMonth) {
                CalcFirstDayStats.add(Calendar.YEAR, -1)
            }
            if (userFixedMonth >= 0) {
                CalcFirstDayStats.set(Calendar.MONTH, userFixedMonth)
            }
            CalcFirstDayStats.set(Calendar.DAY_OF_MONTH, userFixedDate)

            val cd1 = FirstDayStats.timeInMillis
            val cd2 = CalcFirstDayStats.timeInMillis
            // Whole days from the cycle start to today; the extra 200 ms lets a difference just
            // short of a whole day still count. For example, start day 5 and today the 20th of the
            // same month give 15.
            val days = ((cd1 + 200 - cd2) / (1000 * 60 * 60 * 24)).toInt()
            val TotalDays: Int
            // With no data plan the count is 0, so no history is summed below.
            if (pf.getInt("plan_type", 1) == 0) {// No data plan
                TotalDays = 0
            } else {
                TotalDays = days
            }
            var totalDays = TotalDays
            // These loops move the cycle start by whole cycle lengths until totalDays lies in [0,
            // totalUserDays). For example, 45 days into a 30-day plan becomes 15, with the start
            // moved 30 days later.
            if (totalDays < 0) {
                while (totalDays < 0) {
                    totalDays += totalUserDays
                    CalcFirstDayStats.add(Calendar.DAY_OF_MONTH, -totalUserDays)
                }
            }
            if (totalDays >= totalUserDays) {
                while (totalDays >= totalUserDays) {
                    totalDays -= totalUserDays
                    CalcFirstDayStats.add(Calendar.DAY_OF_MONTH, totalUserDays)
                }
            }
            // Saving the shifted start lets the next run begin from the current cycle.
            pf.edit().putInt("startingDay", CalcFirstDayStats.get(Calendar.DAY_OF_MONTH)).apply()
            pf.edit().putInt("startingMonth", CalcFirstDayStats.get(Calendar.MONTH)).apply()

            var mdata = 0f

            var difference = totalDays
            // Sums the archived mobile MiB ("1"+date) for the totalDays days before today,
            // stepping back one day at a time. Today is not included, and days with no entry add
            // 0.
            while (difference > 0) {
                FirstDayStats.add(Calendar.DAY_OF_MONTH, -1)
                mdata += preferences1.getFloat("1" + format.format(FirstDayStats.time), 0f)
                difference--
            }
            // thismonthmob is therefore in MiB, while today1 is in bytes.
            prefEdit.putFloat("thismonthmob", mdata)
            prefEdit.apply()
            dates.apply()
            ISMApplication.trafficState.refreshTraffic(context)
            saveSessionReference(pf)
            ReceiverManager.helper.scheduleReset(context)

        } else if (intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == "android.intent.action.QUICKBOOT_POWERON" || intent.action == Intent.ACTION_LOCKED_BOOT_COMPLETED) {
            val editor = pf.edit()

            // Only ACTION_SHUTDOWN sets safe_shutdown. After such a shutdown, a changed SDK level
            // resets both interface choices and UseBold and stores the new level; the flag is then
            // cleared.
            if (pf.getBoolean("safe_shutdown", false)) {
                if (pf.getInt("droid_ver", 0) != Build.VERSION.SDK_INT) {
                    pf.edit().putInt("wifi_interface", 0).putInt("mob_interface", 0).putInt("droid_ver", Build.VERSION.SDK_INT).apply()
                    pf.edit().putBoolean("UseBold", false).apply()
                }

                editor.putBoolean("safe_shutdown", false)
            }
            editor.apply()


            val intent1 = Intent(context.applicationContext, PermanentBroadcast::class.java)
            intent1.action = "com.example.ACTION_DATE_CHANGED"
            intent1.setPackage(context.packageName)
            // The explicit, package-restricted broadcast makes the date branch run once after
            // boot, so a date that changed while the device was off is archived and the cycle is
            // recomputed.
            context.sendBroadcast(intent1)

            // The service is started unless temp_exit is set; in that case only
            // the traffic is refreshed.
            if (!pf.getBoolean("temp_exit", false)) {
                val i = Intent(context, SpeedMeterService::class.java)
                // startForegroundService lets the service start from a receiver on newer Android
                // versions, which restrict background service starts.
                ContextCompat.startForegroundService(context, i)
            } else {
                ISMApplication.trafficState.refreshTraffic(context)
            }

        } else if (intent.action == Intent.ACTION_SHUTDOWN || intent.action == "android.intent.action.QUICKBOOT_POWEROFF") {
            ISMApplication.trafficState.saveWifiTotal(context)
            ISMApplication.trafficState.saveMobileTotal(context)
            pf.edit().putBoolean("MainInForeground", false).apply()

            // A quick power-off also saves totals but does not set safe_shutdown, so the next boot
            // skips the SDK check.
            if (intent.action == Intent.ACTION_SHUTDOWN) {
                pf.edit().putBoolean("safe_shutdown", true).apply()
            }
            val stopMe = context.getSharedPreferences("net", Context.MODE_PRIVATE)
            val serviceStatus = stopMe.getBoolean("serviceRunning", false)
            // stopService is sent only when the "serviceRunning" flag in "net" is set; stopMe is
            // the same preferences file as pf.
            if (serviceStatus) {
                val intent1 = Intent(context, SpeedMeterService::class.java)
                context.stopService(intent1)
            }
        }

    }

    companion object {
        /**
         * Mobile takes precedence when both connection flags are set. The fallback adds
         * device-wide received and sent bytes from TrafficStats. The start time is stored together
         * with the baseline, so both always describe the same moment.
         */
        fun saveSessionReference(pf: SharedPreferences) {
            // Baseline for the session usage, taken from the tracked totals or the device counters
            val currentTotal = if (ISMApplication.trafficState.mobileConnected) {
                 ISMApplication.trafficState.mobileToday + ISMApplication.trafficState.mobilePending
            } else if (ISMApplication.trafficState.wifiConnected) {
                 ISMApplication.trafficState.wifiToday + ISMApplication.trafficState.wifiPending
            } else {
                 TrafficStats.getTotalRxBytes().toFloat() + TrafficStats.getTotalTxBytes().toFloat()
            }.toFloat()

            pf.edit()
                .putFloat("session_usage_ref", currentTotal)
                .putLong("session_start_time", System.currentTimeMillis())
                .apply()
        }
    }
}
