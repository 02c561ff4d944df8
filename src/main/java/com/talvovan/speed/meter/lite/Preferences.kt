/*
 * Shows the app's settings as a list and applies each choice to shared preferences and, where it
 * is running, to SpeedMeterService.instance. onCreate fills the titles and summaries lists and
 * binds SettingsAdapter, which draws each row from the "net" preferences according to its position
 * constant. onListItemClick switches on the same constants: it toggles checkboxes, or opens
 * dialogs whose listener classes write the preference, update the row's text and set
 * ISMApplication.trafficState.previousDelta to 65. Locked rows open showBuyDialog, and
 * FeedbackHelper builds a diagnostic email from the About dialog.
 */
package com.talvovan.speed.meter.lite

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Activity
import android.app.ListActivity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TabHost
import android.widget.TextView
import android.widget.Toast
import app.tasks.ConfigHelper
import java.io.File
import java.util.Arrays
import java.util.Locale

/**
 * The adapter and the click handler both use these position values as indices into titles and
 * summaries, so they must follow the order of the preference_titles and preference_summary string
 * arrays.
 */
class Preferences : ListActivity() {

    var lockscreenNotifPosition = 0
    val firstLockedPosition = 1
    val showUpDownPosition = 2
    val secondLockedPosition = 3
    val thirdLockedPosition = 4
    val unitsPosition = 5
    val dataLimitPosition = 6
    val nonePosition = -1
    val startingDayPosition = 7
    val languagePosition = 8
    val lastLockedPosition = 9
    val ratePosition = 10
    val aboutPosition = 11
    /**
     * Both lists are refilled in onCreate and read by SettingsAdapter.getView by row position, so
     * summaries must hold at least as many entries as titles.
     */
    val titles= mutableListOf<String>()
    val summaries= mutableListOf<String>()

    /**
     * Every resource lookup made by this activity goes through the context that
     * ConfigHelper.wrapContext returns.
     */
    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(ConfigHelper.wrapContext(base))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val res = getResources()
        val conf = res.getConfiguration()
        // This runs before setContentView and before any string array is read, so the layout and
        // the strings below are loaded after the configuration is applied.
        ConfigHelper.applyConfiguration(this, conf)

        setContentView(R.layout.preferences)

        val con = this.getApplicationContext()
        val titleStrings = con!!.getResources()!!.getStringArray(R.array.preference_titles)
        // The lists are cleared before they are filled, because SettingsDialogListener calls
        // onCreate(null) again after a limit change; without the clear the rows would be appended
        // a second time.
        titles.clear()
        titles.addAll(mutableListOf<String>().apply { addAll(Arrays.asList(*titleStrings)) })

        val summaryStrings = con.getResources()!!.getStringArray(R.array.preference_summary)
        summaries.clear()
        summaries.addAll(mutableListOf<String>().apply { addAll(Arrays.asList(*summaryStrings)) })


        // Entry 0 is overwritten from separate string resources, so both arrays need at least one
        // element or set(0) throws IndexOutOfBoundsException.
        val title1 = getResources().getString(R.string.lockscreen_notif_title)
        titles.set(0, title1)
        val summary1 = getResources().getString(R.string.lockscreen_notif_summary)
        summaries.set(0, summary1)

        // The adapter gets a copy of titles taken at this moment, so the row count is fixed here,
        // while getView reads the live lists for its text.
        listAdapter = SettingsAdapter(this, android.R.layout.simple_list_item_1, R.id.textView1, titles.toTypedArray())

        // show up button
        val actionBar = actionBar
        // The safe call skips this when the activity has no action bar; the home press is handled
        // in onOptionsItemSelected.
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * v is the row built by SettingsAdapter.getView, and getView casts checkBox1 to CheckBox for
     * every row, so both row layouts carry that view and the lookup below finds it on every row.
     */
    public override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        // This opens the same "net" file that SettingsAdapter and FeedbackHelper read; mode 0 is
        // Context.MODE_PRIVATE.
        val sharedPrefs = getSharedPreferences("net", 0)
        val edit_value_box = v.findViewById<View>(R.id.checkBox1) as CheckBox
        val resources = resources
        if (position == lockscreenNotifPosition) {
            // put the item in its opposite state
            if (edit_value_box.isChecked) {
                edit_value_box.isChecked = false
                sharedPrefs.edit().putBoolean("hide_lockscreen_notif", false).apply()
            } else {
                edit_value_box.isChecked = true
                sharedPrefs.edit().putBoolean("hide_lockscreen_notif", true).apply()
            }
            // Restart the service
            val stopService = Intent(v.getContext(), SpeedMeterService::class.java)
            stopService(stopService)

            val startService = Intent(v.getContext(), SpeedMeterService::class.java)
            startService(startService)
        } else if (position == firstLockedPosition) {
            showBuyDialog()
        } else if (position == showUpDownPosition) {
            if (edit_value_box.isChecked) {
                edit_value_box.isChecked = false
                sharedPrefs.edit().putBoolean("show_up_and_down", false).apply()
                // A running service gets the new mode directly: 1 when up/down display is turned
                // off, 2 when it is turned on. With no instance, only the preference changes and
                // previousDelta is left alone.
                val service = SpeedMeterService.instance
                service?.mode = 1
                val service2 = SpeedMeterService.instance
                service2?.let { ISMApplication.trafficState.previousDelta = 65 }
            } else {
                edit_value_box.isChecked = true
                sharedPrefs.edit().putBoolean("show_up_and_down", true).apply()
                val service = SpeedMeterService.instance
                service?.mode = 2
                val service2 = SpeedMeterService.instance
                service2?.let { ISMApplication.trafficState.previousDelta = 65 }
            }
        } else if (position == secondLockedPosition) {
            showBuyDialog()
        } else if (position == thirdLockedPosition) {
            showBuyDialog()
        } else if (position == unitsPosition) {
            val items = resources.getStringArray(R.array.speed_units)
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.speed_units_dialog_title))
            // Use_bits true preselects item 0 and false preselects item 1, the same mapping that
            // UnitsChoiceListener and the adapter use.
            val checkedItem = if (!sharedPrefs.getBoolean("Use_bits", false)) 1 else 0
            // The listener writes into this row's summary view, so the visible row changes without
            // the adapter rebuilding it.
            val summary = v.findViewById<View>(R.id.textView2) as TextView
            builder.setSingleChoiceItems(items, checkedItem, UnitsChoiceListener(sharedPrefs, summary, items))
            val dialog = builder.create()
            dialog.show()
        } else if (position == dataLimitPosition) {
            val mbad = AlertDialog.Builder(this)
            val factory = getLayoutInflater()
            val title = v.findViewById<View>(R.id.textView1) as TextView
            val mbLimitAlertDialog = factory.inflate(R.layout.datausagelimit, null)
            val mbLimit = mbLimitAlertDialog.findViewById<View>(R.id.editText1) as EditText
            // The field starts with the stored limit, or 0 if none has been saved.
            mbLimit.setText("" + sharedPrefs.getInt("limit", 0))
            // Mode 0 of SettingsDialogListener needs this activity, the preferences, the EditText,
            // the row's title view and Resources, in that order. The title is passed because
            // getView shows the limit in textView1.
            mbad.setView(mbLimitAlertDialog)
                    .setTitle(resources.getString(R.string.data_usage_limit_dialog_title))
                    .setPositiveButton(resources.getString(R.string.OK), SettingsDialogListener(0, this@Preferences, sharedPrefs, mbLimit, title, resources))
                    .setNegativeButton(resources.getString(R.string.Cancel), CloseDialogListener.NOOP_LISTENER)
            val alert2 = mbad.create()
            alert2.show()
            // popup keyboard
            mbLimit.setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    mbLimit.post(object : Runnable {
                        override fun run() {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE)
                            (imm as? InputMethodManager)?.showSoftInput(mbLimit, InputMethodManager.SHOW_IMPLICIT)
                        }
                    })
                }
            })
            mbLimit.requestFocus()
        } else if (position == nonePosition) {
            // Do nothing
        } else if (position == startingDayPosition) {
            // Entry i shows day i+1, so the stored day and the selected index differ by one.
            val items = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31")
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.starting_day_of_month_title))
            // For example, a stored startingDay of 15 preselects index 14, and with nothing stored
            // the default of 1 preselects index 0.
            val checkedItem = sharedPrefs.getInt("startingDay", 1) - 1
            val summary = v.findViewById<View>(R.id.textView1) as TextView
            builder.setSingleChoiceItems(items, checkedItem, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Tapping "10" gives which = 9, so 10 is stored. Then the row title is
                    // rewritten and a broadcast limited to this package is sent to
                    // PermanentBroadcast with the custom action string.
                    sharedPrefs.edit().putInt("startingDay", which + 1).apply()
                    summary.text = resources.getString(R.string.starting_day_of_month_summary) + " " + sharedPrefs.getInt("startingDay", 1)
                    val dayChangedIntent = Intent(getApplicationContext(), PermanentBroadcast::class.java)
                    dayChangedIntent.action = "com.example.ACTION_DATE_CHANGED"
                    dayChangedIntent.setPackage(getPackageName())
                    sendBroadcast(dayChangedIntent)
                    dialog.dismiss()
                }
            })
            val dialog = builder.create()
            dialog.show()
        } else if (position == languagePosition) {
            val items = resources.getStringArray(R.array.select_language_array)
            val values = resources.getStringArray(R.array.select_language_array_values)
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.select_language_dialog_title))
            val summary = v.findViewById<View>(R.id.textView2) as TextView
            // The preselected index comes from matching the stored language against the values
            // array; a missing or unmatched value falls back to index 0. The listener stores
            // values[which] and shows items[which], so the two arrays must run in parallel.
            builder.setSingleChoiceItems(items, feedbackHelper.indexOfValue(resources.getStringArray(R.array.select_language_array_values), sharedPrefs.getString("language", "default")), SettingsDialogListener(1, this, sharedPrefs, values, summary, items))
                    .setNegativeButton(getString(R.string.Cancel), CloseDialogListener.DISMISS_LISTENER)
            val dialog = builder.create()
            dialog.show()
        } else if (position == lastLockedPosition) {
            showBuyDialog()
        } else if (position == ratePosition) {
            // If no activity handles the market: scheme, startActivity throws
            // ActivityNotFoundException and the web address is opened instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite")))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite")))
            }
        } else if (position == aboutPosition) {
            // The version stays "unknown" if the package lookup fails.
            var versionName = "unknown"
            try {
                versionName = packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            val mbad = AlertDialog.Builder(this)
            val factory = getLayoutInflater()
            val aboutAlertDialog = factory.inflate(R.layout.about, null)
            val versionTv = aboutAlertDialog.findViewById<View>(R.id.appversion) as TextView
            versionTv.text = getString(R.string.version) + " " + versionName

            val emailTv = aboutAlertDialog.findViewById<View>(R.id.email) as TextView
            emailTv.text = getString(R.string.email) + ": feedback@mail.example"

            val hiddenIconCounter = aboutAlertDialog.findViewById<View>(R.id.imageView1) as ImageView

            val dummy_button = aboutAlertDialog.findViewById<View>(R.id.dummy_button) as Button
            // The button's text holds a tap count that restarts at 1 each time the About dialog is
            // built.
            dummy_button.text = "" + 1
            hiddenIconCounter.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The count is checked before it is incremented. Starting at 1, taps one to
                    // nine raise it to 10, the tenth tap sees 10 and opens InterfaceDebug, and
                    // every later tap opens it again.
                    if (Integer.parseInt(dummy_button.text.toString()) >= 10) {
                        startActivity(Intent(this@Preferences, InterfaceDebug::class.java))
                    }
                    dummy_button.text = "" + (Integer.parseInt(dummy_button.text.toString()) + 1)
                }
            })

            val helpTranslateBt = aboutAlertDialog.findViewById<View>(R.id.bt_help_translate) as Button
            helpTranslateBt.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.crowdin.net/project/internet-speed-meter/"))
                    // With no activity able to open the link, a short toast is shown instead of
                    // letting the exception escape.
                    try {
                        startActivity(browserIntent)
                    } catch (e: Exception) {
                        Toast.makeText(applicationContext, getString(R.string.no_browser), Toast.LENGTH_SHORT).show()
                    }

                }
            })
            // Tab setup
            val tabHost = aboutAlertDialog.findViewById<View>(R.id.edit_item_tab_host) as TabHost
            // A TabHost found by findViewById outside a TabActivity must have setup() called
            // before addTab.
            tabHost.setup()
            //Tab 1
            var spec: TabHost.TabSpec
            spec = tabHost.newTabSpec(getString(R.string.About_title))
            spec.setIndicator(getString(R.string.About_title))
            spec.setContent(R.id.scrollView1)
            tabHost.addTab(spec)
            //Tab 2
            spec = tabHost.newTabSpec(getString(R.string.translation_title))
            spec.setIndicator(getString(R.string.translation_title))
            spec.setContent(R.id.scrollView2)
            tabHost.addTab(spec)

            tabHost.setCurrentTab(0)
            // Each tab switch sizes the second content child to the first one's measured size.
            tabHost.setOnTabChangedListener(TabResizeListener(tabHost))


            mbad.setView(aboutAlertDialog)
                    .setPositiveButton(getString(R.string.send_feedback)) { dialog, which -> feedbackHelper.sendFeedbackEmail(this@Preferences, "") }
                    .setNegativeButton(getString(R.string.OK), CloseDialogListener.CANCEL_LISTENER)
            val alert2 = mbad.create()
            alert2.show()
        }
    }

    // Respond to menuitem click. Selecting the up button goes back to main menu.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it, this one included, are finished.
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    internal fun showBuyDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val messageView = inflater.inflate(R.layout.buyapp_dialog, null)
        val tv = messageView.findViewById<View>(R.id.buyapp_text) as TextView
        val buy_string = getString(R.string.buyapp_content)
        // buyapp_content is a format string that receives seven arguments, the headline and six
        // lines. If it has more placeholders than that, String.format throws
        // MissingFormatArgumentException. The result is rendered as HTML.
        val htmlText = String.format(buy_string, getString(R.string.buyapp_headline), getString(R.string.buy_line1), getString(R.string.buy_line2), getString(R.string.buy_line3), getString(R.string.buy_line4), getString(R.string.buy_line5), getString(R.string.buy_line6))
        tv.text = Html.fromHtml(htmlText)
        builder.setView(messageView).setTitle(R.string.buyapp_title)
                .setNegativeButton(getString(R.string.Cancel), DismissListener)
                .setPositiveButton(getString(R.string.play_store)) { dialog, which ->
                    try {
                        // Same market-then-web fallback as the rate row, with a different referrer
                        // value.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuyalertlite")))
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuyalertlite")))
                    }
                }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * This inner class uses the activity's layoutInflater, titles, summaries and position values.
     * It ignores convertView and inflates a fresh row on every call, so each row always reflects
     * the current preferences.
     */
    internal inner class SettingsAdapter(context: Context, resource: Int, textViewResourceId: Int, textview1: Array<String>) : ArrayAdapter<String>(context, resource, textViewResourceId, textview1) {

        @SuppressLint("SetTextI18n")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val context = parent.getContext()
            val preferences = context.getSharedPreferences("net", 0)
            val resources = context.resources
            val view: View

            // The four locked rows use listitem2; every other row uses listitem.
            if (position == firstLockedPosition || position == secondLockedPosition || position == thirdLockedPosition || position == lastLockedPosition) {
                view = layoutInflater.inflate(R.layout.listitem2, parent, false)
            } else {
                view = layoutInflater.inflate(R.layout.listitem, parent, false)
            }

            val title = view.findViewById<View>(R.id.textView1) as TextView
            val summary = view.findViewById<View>(R.id.textView2) as TextView
            val checkBox = view.findViewById<View>(R.id.checkBox1) as CheckBox

            // Each row gets its default title and summary here, then the branches below override
            // them for specific positions.
            title.text = titles[position]
            summary.text = summaries[position]

            if (position == lockscreenNotifPosition) {
                // A focusable or clickable CheckBox inside a list row would take the touch and
                // stop onListItemClick from firing, so both flags are cleared and the box only
                // shows state.
                checkBox.isFocusable = false
                checkBox.isClickable = false
                checkBox.isChecked = preferences.getBoolean("hide_lockscreen_notif", false)
            } else if (position == firstLockedPosition) {
                checkBox.visibility = View.GONE
            } else if (position == showUpDownPosition) {
                checkBox.isFocusable = false
                checkBox.isClickable = false
                checkBox.isChecked = preferences.getBoolean("show_up_and_down", false)
            } else if (position == secondLockedPosition) {
                checkBox.visibility = View.GONE
            } else if (position == thirdLockedPosition) {
                checkBox.visibility = View.GONE
            } else if (position == unitsPosition) {
                checkBox.visibility = View.GONE
                val speedUnits = resources.getStringArray(R.array.speed_units)

                // Use_bits true shows unit label 0 and false shows label 1.
                if (preferences.getBoolean("Use_bits", false)) {
                    summary.text = speedUnits[0]
                } else {
                    summary.text = speedUnits[1]
                }
            } else if (position == dataLimitPosition) {
                checkBox.visibility = View.GONE
                // The limit replaces the title. For example, a limit of 500 shows the
                // data_usage_limit_summary text, then 500, then the MB string.
                title.text = resources.getString(R.string.data_usage_limit_summary) + " " + preferences.getInt("limit", 0) + " " + resources.getString(R.string.MB)
            } else if (position == nonePosition) {
                checkBox.visibility = View.GONE
            } else if (position == startingDayPosition) {
                checkBox.visibility = View.GONE
                // With nothing stored, the starting day shows as 1.
                title.text = resources.getString(R.string.starting_day_of_month_summary) + " " + preferences.getInt("startingDay", 1)
            } else if (position == languagePosition) {
                checkBox.visibility = View.GONE
                val languages = getResources().getStringArray(R.array.select_language_array)
                // An unknown stored language shows the label at index 0.
                summary.text = languages[feedbackHelper.indexOfValue(getResources().getStringArray(R.array.select_language_array_values), preferences.getString("language", "default"))]
            } else if (position == lastLockedPosition) {
                checkBox.visibility = View.GONE
            } else if (position == ratePosition) {
                checkBox.visibility = View.GONE
            } else if (position == aboutPosition) {
                checkBox.visibility = View.GONE
            }
            return view
        }
    }

    /**
     * Mode 0 cancels the dialog, which also notifies any cancel listener; mode 1 does nothing, and
     * the dialog still closes as the button's default; mode 2 dismisses it. The constructor is
     * private, so the three companion instances are the only ones.
     */
    internal class CloseDialogListener private constructor(private val mode: Int) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (mode == 0)
                dialog.cancel()
            else if (mode == 1)
                return
            else if (mode == 2)
                dialog.dismiss()
            else
                throw NullPointerException()
        }

        companion object {
            internal val CANCEL_LISTENER = CloseDialogListener(0)
            internal val NOOP_LISTENER = CloseDialogListener(1)
            internal val DISMISS_LISTENER = CloseDialogListener(2)
        }
    }

    /**
     * The untyped parameters are cast differently for each mode. In mode 0 (data limit), secondary
     * is an EditText and tertiary is Resources. In mode 1 (language), secondary holds the stored
     * values and tertiary the shown labels. A mismatched argument throws ClassCastException.
     */
    internal class SettingsDialogListener(private val mode: Int, private val target: Any, private val preferences: Any, private val secondary: Any, private val textView: Any, private val tertiary: Any) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            if (mode == 0) {
                // "250" stores 250, while empty or non-numeric text, or a number too large for an
                // Int, throws NumberFormatException and keeps the old limit. After that, the title
                // is refreshed from the stored value and the activity's onCreate is run again.
                try {
                    (preferences as SharedPreferences).edit().putInt("limit", Integer.parseInt(((secondary as EditText).text.toString()))).apply()
                } catch (e: NumberFormatException) {
                    // Do nothing
                }

                (textView as TextView).text = (tertiary as Resources).getString(R.string.data_usage_limit_summary) + " " + (preferences as SharedPreferences).getInt("limit", 0) + " " + tertiary.getString(R.string.MB)
                (target as Preferences).onCreate(null)
                // A running service takes the stored limit directly; with no instance, the value
                // lives only in preferences.
                val service = SpeedMeterService.instance
                service?.limit = preferences.getInt("limit", 0)

                val service2 = SpeedMeterService.instance
                if (service2 != null) {
                    // The traffic state's signal text is cleared only when the service reports a limit of 0.
                    if (service2.limit == 0) {
                        val service2 = SpeedMeterService.instance
                        service2?.let { ISMApplication.trafficState.signalText = "" }
                    }
                }
                // previousDelta is set to 65 only while a service instance exists.
                val service3 = SpeedMeterService.instance
                service3?.let { ISMApplication.trafficState.previousDelta = 65 }
            } else if (mode == 1) {
                (preferences as SharedPreferences).edit().putString("language", (secondary as Array<String>)[which]).apply()
                (textView as TextView).text = (tertiary as Array<String>)[which]
                (target as Preferences).stopService(Intent(target.getApplicationContext(), SpeedMeterService::class.java))

                // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK finishes the current task,
                // this screen included, and starts MainActivity fresh. Its resources are then
                // loaded again through attachBaseContext with the newly stored language.
                val i = Intent(target.getApplicationContext(), MainActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                target.startActivity(i)
                dialog.dismiss()
            } else {
                throw NullPointerException()
            }
        }
    }

    /**
     * Index 0 selects bits and index 1 selects bytes. Any other index skips the preference and
     * only refreshes the traffic state and closes the dialog.
     */
    internal class UnitsChoiceListener(private val preferences: SharedPreferences, private val textView: TextView, private val names: Array<String>) : DialogInterface.OnClickListener {
        /**
         * names must hold at least two entries; it is the same array shown in the dialog, so the
         * label written to the row matches the stored choice.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == 0) {
                preferences.edit().putBoolean("Use_bits", true).apply()
                textView.text = names[0]
                val service = SpeedMeterService.instance
                service?.useBits = true
            } else if (which == 1) {
                preferences.edit().putBoolean("Use_bits", false).apply()
                textView.text = names[1]
                val service = SpeedMeterService.instance
                service?.useBits = false
            }
            val service = SpeedMeterService.instance
            service?.let { ISMApplication.trafficState.previousDelta = 65 }
            dialog.dismiss()
        }
    }

    /**
     * The second content child gets the first child's last measured width and height. Before the
     * first layout pass these measurements are 0.
     */
    internal class TabResizeListener(private val tabHost: TabHost) : TabHost.OnTabChangeListener {
        override fun onTabChanged(tabId: String) {
            tabHost.tabContentView.getChildAt(1).layoutParams.width = tabHost.tabContentView.getChildAt(0).measuredWidth
            tabHost.tabContentView.getChildAt(1).layoutParams.height = tabHost.tabContentView.getChildAt(0).measuredHeight
        }

    }

    /**
     * DismissListener backs the buy dialog's cancel button, and feedbackHelper is one shared
     * instance used by the activity, the adapter and the About dialog.
     */
    companion object {
        internal object DismissListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
        internal val feedbackHelper = FeedbackHelper()
    }

    internal class FeedbackHelper {
        /**
         * The scan is linear and returns the first exact match. With values ["default","en","de"],
         * "de" gives 2, while "xx" or null gives 0, so the first entry acts as the fallback for
         * both the dialog and the row summary.
         */
        fun indexOfValue(values: Array<String>, searchValue: String?): Int {
            val max = values.size
            for (i in 0 until max) {
                if (values[i] == searchValue)
                    return i
            }
            return 0
        }

        /**
         * A plain-text diagnostic body is built from the install age, per-interface traffic,
         * totals, version, device and locale. It is then sent to a matching mail activity if one
         * is found, or else through a mailto chooser.
         */
        fun sendFeedbackEmail(activity: Activity, text: String) {
            val preferences = activity.getSharedPreferences("net", 0)
            val ifaceStatus = StringBuilder()

            val currentMillis = System.currentTimeMillis()
            // If install_millis was never stored, it defaults to now, so the install age comes out
            // as 0d 0h 0m 0s.
            val installMillis = preferences.getLong("install_millis", currentMillis)
            val upTimeSeconds = (currentMillis - installMillis) / 1000
            // For example, 93784 seconds gives 1d, 26 % 24 = 2h, 1563 % 60 = 3m and 4s.
            val upTimeString = "" + upTimeSeconds / 60 / 60 / 24 + "d " + upTimeSeconds / 60 / 60 % 24 + "h " + upTimeSeconds / 60 % 60 + "m " + upTimeSeconds % 60 + "s"

            // Any exception in this block stops the interface report partway; whatever was already
            // appended is kept and still goes into the email.
            try {
                // list() returns null when the directory can't be read, and then no interfaces are
                // listed.
                val ifaces = File("/sys/class/net/").list()
                ifaceStatus.append("\nInterfaces: ")
                if (ifaces != null) {
                    for (iface in ifaces) {
                        val traffic = InterfaceDebug.getInterfaceBytes(iface)

                        // Each value is divided by 1024 with integer division, so a value of 5000
                        // is listed as 4 and anything under 1024 is left out.
                        if (traffic / 1024 > 0) {
                            ifaceStatus.append(iface).append(":").append(traffic / 1024).append(",   ")
                        }
                    }
                }

                // Receive and transmit values are each divided by 1024 before they are added, so
                // the remainders are dropped separately.
                ifaceStatus.append("Total:").append((TrafficStats1.getTotalRx(-5) / 1024) + (TrafficStats1.getTotalTx(-5) / 1024)).append(",   ")
                ifaceStatus.append("Mobile:").append((TrafficStats1.getMobileRx(-5) / 1024) + (TrafficStats1.getMobileTx(-5) / 1024))
                // The custom_mob_iface value is appended only when mob_interface holds -10.
                if (preferences.getInt("mob_interface", 0) == -10) {
                    ifaceStatus.append("   Iface:").append(preferences.getString("custom_mob_iface", "null"))
                }
            } catch (ex: Exception) {
     
            }

            var versionName = "unknown"
            try {
                versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // The body runs, in order: Android version, app version, install age, device, the
            // interface report with the stored interface settings, locale, and then the caller's
            // text.
            val emailText = ("" + "Android Version=" + Build.VERSION.RELEASE
                    + "\nApp Version=" + versionName
                    + "\nInstallTime: " + upTimeString
                    + "\nDevice=" + Build.BRAND + " " + Build.DEVICE + " (" + Build.MODEL + ") " + Build.DISPLAY
                    + ifaceStatus.toString() + "   WiFi_Iface=" + preferences.getInt("wifi_interface", 0) + " Mob_Iface=" + preferences.getInt("mob_interface", 0)
                    + "\nLocale=" + Locale.getDefault().displayLanguage + "-" + Locale.getDefault().displayCountry
                    + "\n\n" + text +
                    "\n")

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"

            val pm = activity.packageManager
            // The candidates are the activities that accept a plain-text ACTION_SEND. The filter
            // keeps those whose package ends in ".gm" or whose class name contains "gmail", and
            // forEach leaves best on the last match in the list.
            val matches = pm.queryIntentActivities(emailIntent, 0)
            var best: ResolveInfo? = null
            matches
                    .filter {
                        (it.activityInfo.packageName.endsWith(".gm") || it.activityInfo.name.toLowerCase().contains("gmail"))
                    }
                    .forEach {
                        best = it
                    }

            // With a match, the intent is sent straight to that activity with the address, subject
            // and body filled in; otherwise a mailto ACTION_SENDTO is offered through a chooser.
            if (best != null) {
                emailIntent.setClassName(best!!.activityInfo.packageName, best!!.activityInfo.name)
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback")
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailText)
                activity.startActivity(emailIntent)
            } else {
                val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null))
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback")
                mailIntent.putExtra(Intent.EXTRA_TEXT, emailText)
                activity.startActivity(Intent.createChooser(mailIntent, activity.getString(R.string.send_mail)))
            }

        }
    }
}
