/*
 * Builds a diagnostic report and sends it as feedback mail. The report holds build data, the app
 * version, network interface names, the locale, the debug screen's text and two preference files.
 * A matching mail app on the device is opened directly with recipient and subject preset;
 * otherwise a share chooser is shown.
 */
package app.feedback

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import app.text.isMailClientName
import com.talvovan.speed.meter.lite.InterfaceDebug
import com.talvovan.speed.meter.lite.R
import java.io.File
import java.util.Locale

class FeedbackClickListener(private val debugActivity: InterfaceDebug, private val prefs: SharedPreferences) : View.OnClickListener {

    override fun onClick(v: View) {
        val helper = InterfaceDebug

        // The text currently shown in textview1 is copied into the report.
        val tv = debugActivity.findViewById<View>(R.id.textview1) as TextView

        var s = ""
        // Interface names are listed only while the Wi-Fi or the mobile interface preference is
        // still 0.
        if (prefs.getInt("wifi_interface", 0) == 0
                || prefs.getInt("mob_interface", 0) == 0) {
            try {
                // list() can return null, which leaves just the label; each name gets a trailing
                // comma, as in "wlan0, rmnet0, ".
                val list = File("/sys/class/net/").list()
                s += "\nInterfaces="
                if (list != null) {
                    for (file in list) s += "$file, "
                }
            } catch (e: Exception) {
            }

        }

        var versionName: String
        // If the package entry is missing, the version falls back to "unknown".
        try {
            val pinfo = debugActivity.packageManager.getPackageInfo(debugActivity.packageName, 0)
            versionName = pinfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = "unknown"
        }

        // The "netdate" preference file is dumped in full alongside prefs.
        val misc = debugActivity.getSharedPreferences("netdate", Context.MODE_PRIVATE)

        var debugstring = "Android Version=" + Build.VERSION.RELEASE + "\nApp Version=" + versionName +
                "\nBrand=" + Build.BRAND + " " + Build.DEVICE + " (" + Build.MODEL + ")" +
                "\nBuild=" + Build.DISPLAY + s +

                "\nWiFi_Iface=" + prefs.getInt("wifi_interface", 0) +
                " Mob_Iface=" + prefs.getInt("mob_interface", 0) +

                "\nLocale=" + Locale.getDefault().displayLanguage + '-' + Locale.getDefault().displayCountry + '\n' + tv.text + "\n\n"

        // Append prefs
        debugstring += prefs.all.toString() + "\n\n" + misc.all.toString() + '\n'

        val intent = Intent(Intent.ACTION_SEND)

        intent.type = "text/plain"


        val apps = debugActivity.packageManager.queryIntentActivities(intent, 0)
        var da: ResolveInfo? = null

        // There is no break, so the last app whose package ends in ".gm" or whose lowercased
        // activity name passes isMailClientName wins.
        for (i in apps) {
            if (i.activityInfo.packageName.endsWith(".gm") ||
                    i.activityInfo.name.toLowerCase().isMailClientName()) da = i
        }
        if (da != null) {
            intent.setClassName(da.activityInfo.packageName, da.activityInfo.name)

            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback")
            intent.putExtra(Intent.EXTRA_TEXT, debugstring)

            debugActivity.startActivity(intent)
        } else {

            // Without a match, the mail goes through a chooser and uses type text/message instead.
            val it = Intent(Intent.ACTION_SEND)
            it.type = "text/message"
            it.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
            it.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback")
            it.putExtra(Intent.EXTRA_TEXT, debugstring)

            debugActivity.startActivity(Intent.createChooser(it, debugActivity.getString(R.string.send_mail)))
        }
    }
}
