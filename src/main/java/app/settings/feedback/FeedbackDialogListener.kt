/*
 * Collects a diagnostic report and mails it as feedback. The report covers per-interface and total
 * traffic, time since install, app and Android versions, the device, the locale and
 * battery-optimization status. A matching mail app is launched directly with recipient, subject
 * and body; otherwise a mailto chooser is shown.
 */
package app.settings.feedback

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import app.text.isMailClientName
import com.talvovan.speed.meter.lite.InterfaceDebug
import com.talvovan.speed.meter.lite.R
import com.talvovan.speed.meter.lite.TrafficStats1
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity
import java.io.File
import java.util.Locale

/**
 * Any button of the dialog triggers the report, since which is never checked.
 */
class FeedbackDialogListener(private val settingsActivity: PreferencesListActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Reads the "net" preference file for the interface settings and the install time.
        val prefs = settingsActivity.getSharedPreferences("net", Context.MODE_PRIVATE)

        var s = ""
        try {
            val list = File("/sys/class/net/").list()
            s += "\nInterfaces: "
            if (list != null) {
                for (file in list) {
                    // Byte counts are cut to KiB by integer division, so an interface under 1024
                    // bytes shows 0 and is left out; 3072 bytes appears as "wlan0:3,   ".
                    val c = InterfaceDebug.getInterfaceBytes(file) / 1024
                    if (c > 0) {
                        s += "$file:$c,   "
                    }
                }
            }
            // Receive and transmit are each divided before they are summed, so their remainders
            // are dropped separately.
            s += "Total:" + (TrafficStats1.getTotalRx(-5) / 1024 + TrafficStats1.getTotalTx(-5) / 1024) + ",   "
            s += "Mobile:" + (TrafficStats1.getMobileRx(-5) / 1024 + TrafficStats1.getMobileTx(-5) / 1024)
            // -10 marks a custom mobile interface
            if (prefs.getInt("mob_interface", 0) == -10) s += "   Iface:" + prefs.getString("custom_mob_iface", "null")
        } catch (ignore: Exception) {
        }

        // Seconds since install; a missing install_millis defaults to now, which gives 0.
        val inst = (System.currentTimeMillis() - prefs.getLong("install_millis", System.currentTimeMillis())) / 1000
        // For example, inst = 90061 gives "1d 1h 1m 1s".
        val time = "${inst / 60 / 60 / 24}d ${inst / 60 / 60 % 24}h ${inst / 60 % 60}m ${inst % 60}s"
        var versionName: String?
        try {
            val pinfo = settingsActivity.packageManager.getPackageInfo(settingsActivity.packageName, 0)
            versionName = pinfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = "unknown"
        }

        // Defaults to 0 when the count was never stored.
        val whitelistPromptCount = prefs.getInt("battery_optimization_prompt_count", 0)
        val pm = settingsActivity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // True means the app is exempt from battery optimization and is reported as "whitelisted".
        var whitelist = pm.isIgnoringBatteryOptimizations(settingsActivity.packageName)

        val disclaimer_is_not = ""

        var debugstring = "Android Version=" + Build.VERSION.RELEASE + "\nApp Version=" + versionName +
                "\nInstallTime: " + time +
                "\nDevice=" + Build.BRAND + " " + Build.DEVICE + " (" + Build.MODEL + ") " +
                Build.DISPLAY + s+

                "   WiFi_Iface=" + prefs.getInt("wifi_interface", 0) +
                " Mob_Iface=" + prefs.getInt("mob_interface", 0) +

                "\nLocale=" + Locale.getDefault().displayLanguage + '-' + Locale.getDefault().displayCountry + "\n" +

                "whitelist_prompt_count=" + whitelistPromptCount +
                "\nwhitelist_status=" + (if (whitelist) "whitelisted" else "restricted") + "\n\n"

        debugstring += disclaimer_is_not + '\n'

        val intent = Intent(Intent.ACTION_SEND)

        intent.setType("text/plain")


        val apps = settingsActivity.packageManager.queryIntentActivities(intent, 0)

        var da: ResolveInfo? = null

        // There is no break, so the last app whose package ends in ".gm" or whose
        // locale-lowercased activity name passes isMailClientName is chosen.
        for (i in apps) {
            if (i.activityInfo.packageName.endsWith(".gm") ||
                    i.activityInfo.name.toLowerCase(Locale.getDefault()).isMailClientName()) da = i
        }


        if (da != null) {
            intent.setClassName(da.activityInfo.packageName, da.activityInfo.name)

            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback")
            intent.putExtra(Intent.EXTRA_TEXT, debugstring)

            settingsActivity.startActivity(intent)
        } else {
            // The fallback puts the address in a mailto URI, so ACTION_SENDTO reaches only apps
            // that handle mailto, and no EXTRA_EMAIL is set.
            val it = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@support.example", null))
            it.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback")
            it.putExtra(Intent.EXTRA_TEXT, debugstring)

            settingsActivity.startActivity(Intent.createChooser(it, settingsActivity.getString(R.string.send_mail)))
        }
    }
}
