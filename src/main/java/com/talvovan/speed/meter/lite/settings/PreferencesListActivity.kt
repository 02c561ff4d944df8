/*
 * Lists the app's settings as rows built from preference item singletons and reacts to a tap on
 * each row. The row list is filled at construction, with extra rows for flavors other than pro,
 * and is handed to an adapter in onCreate. onListItemClick matches the tapped row against each
 * singleton. Depending on the row, it toggles a checkbox and writes to the "net" shared
 * preferences, opens a choice dialog, restarts the main screen, or starts another activity. Some
 * changes also reach the running SpeedMeterService or the shared traffic state directly. The base
 * context is wrapped in attachBaseContext, and the configuration is applied again in onCreate.
 */
package com.talvovan.speed.meter.lite.settings

import android.app.AlertDialog
import android.app.ListActivity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TabHost
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.settings.feedback.*
import app.dialogs.BuyButtonListener
import app.feedback.DialogActionListener
import app.tasks.ConfigHelper
import com.talvovan.speed.meter.lite.BuildConfig
import com.talvovan.speed.meter.lite.ISMApplication
import com.talvovan.speed.meter.lite.MainActivity
import com.talvovan.speed.meter.lite.R
import com.talvovan.speed.meter.lite.SpeedMeterService
import common.NotificationMode
import java.text.DateFormat

class PreferencesListActivity : ListActivity() {
	/**
	 * List order is the display order, and onListItemClick indexes this same list by position, so
	 * the adapter and the click handler must share it; rows are told apart by comparing against
	 * each INSTANCE.
	 */
	@JvmField
	val settingsRows: ArrayList<PreferenceItem> = arrayListOf(
		PreferenceItem.LockScreenNotifItem.INSTANCE,
		PreferenceItem.NotificationPrefItem.INSTANCE,
		PreferenceItem.UpDownItem.INSTANCE,
		PreferenceItem.NotificationActionItem.INSTANCE,
		PreferenceItem.SpeedUnitsItem.INSTANCE,
		PreferenceItem.DataLimitItem.INSTANCE,
		PreferenceItem.StartingHourItem.INSTANCE,
		PreferenceItem.LanguageItem.INSTANCE,
		PreferenceItem.NotificationAccentItem.INSTANCE,
		PreferenceItem.ThemeItem.INSTANCE,
		PreferenceItem.AdvancedSettingsItem.INSTANCE,
	)

	init {
		// Builds other than "pro" also list the ads toggle and the upgrade entry
		if (BuildConfig.FLAVOR != "pro") {
			settingsRows.add(PreferenceItem.AdsItem.INSTANCE)
			settingsRows.add(PreferenceItem.BuyAppItem.INSTANCE)
		}
		// About is appended last, so it stays at the bottom in every flavor.
		settingsRows.add(PreferenceItem.AboutItem.INSTANCE)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs before setContentView, so any configuration the helper applies is in effect when
		// the layout is inflated.
		ConfigHelper.applyConfiguration(this, resources.configuration)
		setContentView(R.layout.preferences)

		val adapter = PreferencesAdapter(this, settingsRows)
		listAdapter = adapter

		val actionBar = actionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
		}
	}

	override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
		super.onListItemClick(l, v, position, id)

		// Mode 0 is Context.MODE_PRIVATE; every setting here shares the "net" file, which also
		// holds the serviceRunning flag read below.
		val prefs = getSharedPreferences("net", 0)
		// This cast runs on every tap before the row type is known, so each row view must contain
		// checkBox1 as a CheckBox.
		val checkBox = (v.findViewById<View>(R.id.checkBox1) as CheckBox)
		val r = this.resources
		val settingsRow = settingsRows[position]
		if (settingsRow == PreferenceItem.AdvancedSettingsItem.INSTANCE) {
			val i = Intent(this.applicationContext, AdvancedSettingsActivity::class.java)
			startActivity(i)
		} else if (settingsRow == PreferenceItem.AdsItem.INSTANCE) {
			// The checkbox flips and the new value is stored, then MainActivity starts with
			// NEW_TASK and CLEAR_TASK, which replaces the whole task so the main screen is rebuilt
			// under the new ads setting.
			if (checkBox.isChecked) {
				checkBox.isChecked = false
				prefs.edit().putBoolean("ads_enabled", false).apply()
				val i = Intent(this.applicationContext, MainActivity::class.java)
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
				startActivity(i)
			} else {
				checkBox.isChecked = true
				prefs.edit().putBoolean("ads_enabled", true).apply()
				val i = Intent(this.applicationContext, MainActivity::class.java)
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
				startActivity(i)
			}
		} else if (settingsRow == PreferenceItem.LockScreenNotifItem.INSTANCE) {
			// Checked means the lock screen notification is hidden; unchecking stores false and
			// restarts the foreground service, stopping it first only when the stored
			// serviceRunning flag is true.
			if (checkBox.isChecked) {
				checkBox.isChecked = false
				val context = v.getContext()
				context.getSharedPreferences("net", 0).edit().putBoolean("hide_lockscreen_notif", false).apply()

				if (context.getSharedPreferences("net", 0).getBoolean("serviceRunning", false)) {
					context.stopService(Intent(context, SpeedMeterService::class.java))
				}
				// Started in both cases so the service comes up under the new preference.
				ContextCompat.startForegroundService(context, Intent(context, SpeedMeterService::class.java))
			} else {
				val context = v.getContext()
				LockscreenNotifications.hideLockscreenNotification(context)

				// If hiding did not take effect, the system settings for the hide_lockscreen_v2
				// channel open, and the checkbox stays unchecked until the code 152344 result is
				// handled.
				if (LockscreenNotifications.isLockscreenHidden(v.getContext())) {
					checkBox.isChecked = true
				} else {
					Toast.makeText(
						this.applicationContext,
						"Please update system settings for lock screen",
						Toast.LENGTH_LONG,
					).show()
					val i = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
					i.putExtra("android.provider.extra.APP_PACKAGE", this.packageName)
					i.putExtra("android.provider.extra.CHANNEL_ID", "hide_lockscreen_v2")
					startActivityForResult(i, 152344)
				}
			}
		} else if (settingsRow == PreferenceItem.SpeedUnitsItem.INSTANCE) {
			val a = r.getStringArray(R.array.speed_units)
			val b = AlertDialog.Builder(this)
			b.setTitle(getString(R.string.speed_units_dialog_title))
			// Example: Use_bits false gives index 1, so the second speed_units entry is
			// preselected; true gives index 0.
			val prefCheckedID = if (!prefs.getBoolean("Use_bits", false)) 1 else 0
			b.setSingleChoiceItems(
				a,
				prefCheckedID,
				SpeedUnitClickListener(prefs, v.findViewById<View>(R.id.textView2) as TextView, a),
			)
			val dialog = b.create()
			dialog.show()
		} else if (settingsRow == PreferenceItem.DataLimitItem.INSTANCE) {
			val b = AlertDialog.Builder(this)
			val textView = v.findViewById<TextView>(R.id.textView1)
			val view = View.inflate(this, R.layout.datausagelimit, null)
			val limit = view.findViewById<EditText>(R.id.editText1)
			// Shows the stored limit, or 0 when none is saved.
			limit.setText(prefs.getInt("limit", 0).toString())
			val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, v.getContext().getResources().getConfiguration().locale)
			val spinnerPeriod = view.findViewById<Spinner>(R.id.PlanPeriodSpinner)
			val spinnerDay = view.findViewById<Spinner>(R.id.PlanStartSpinner)
			// The default of 1 checks radioMonthly; a stored value other than 0, 1 or 2 leaves no
			// radio button checked.
			val planType = prefs.getInt("plan_type", 1)
			val group = view.findViewById<RadioGroup>(R.id.radioGroup1)
			// The group is hidden but still checked below; the change listener is attached first
			// so the initial check already reaches it.
			group.setVisibility(View.GONE)

			group.setOnCheckedChangeListener(
				PlanTypeChangeListener(
					view, v, prefs, spinnerPeriod,
					spinnerDay, dateFormat,
				),
			)

			when (planType) {
				0 -> group.check(R.id.radioDaily)
				1 -> group.check(R.id.radioMonthly)
				2 -> group.check(R.id.radioCustom)
			}

			b.setView(view)
				.setTitle(r.getString(R.string.data_usage_limit_dialog_title))
				.setPositiveButton(r.getString(R.string.OK), DialogActionListener.DISMISS_ACTION)
				.setNegativeButton(r.getString(R.string.Cancel), NoOpClickListener.instance)
			val dialog = b.create()
			// The show listener is set before show(), so it runs when the dialog appears, with the
			// group, limit field, spinners and the row's textView1 in reach.
			dialog.setOnShowListener(
				DialogShowListener(
					dialog, group, prefs, limit,
					spinnerDay, this, spinnerPeriod, r, textView,
				),
			)
			dialog.show()
			// The focus listener is attached only after show(), and the field then takes focus.
			limit.setOnFocusChangeListener(
				FocusRefreshListener(limit, this),
			)
			limit.requestFocus()
		} else if (settingsRow == PreferenceItem.LanguageItem.INSTANCE) {
			val a = getResources().getStringArray(R.array.select_language_array)
			val b1 = getResources().getStringArray(R.array.select_language_array_values)
			val b = AlertDialog.Builder(this)
			b.setTitle(getString(R.string.select_language_dialog_title))

			// Labels a and values b1 must line up by index; a missing stored language falls back
			// to index 0, so the first entry is preselected.
			val selected = ArrayIndexFinder
				.findIndex(
					getResources().getStringArray(R.array.select_language_array_values),
					prefs.getString("language", "default"),
				)
			b.setSingleChoiceItems(
				a,
				selected,
				LanguageClickListener(
					prefs, b1, v.findViewById<View>(R.id.textView2) as TextView,
					a, this,
				),
			)
				.setNegativeButton(getString(R.string.Cancel), DialogActionListener.CANCEL_ACTION)
			val dialog = b.create()
			dialog.show()
		} else if (settingsRow == PreferenceItem.BuyAppItem.INSTANCE) {
			// The store app scheme is tried first; if starting it throws, for example because no
			// app handles that scheme, the web address is opened instead.
			try {
				startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite")))
			} catch (e1: Exception) {
				startActivity(Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/details?id=com.talvovan.speed.meter&referrer=utm_source%3Dbuynowlite")))
			}
		} else if (settingsRow == PreferenceItem.AboutItem.INSTANCE) {
			// Falls back to "unknown" when the package lookup fails, so the about dialog still
			// shows a version line.
			var version: String?
			try {
				version = this.packageManager.getPackageInfo(this.packageName, 0).versionName
			} catch (e: PackageManager.NameNotFoundException) {
				e.printStackTrace()
				version = "unknown"
			}

			val b = AlertDialog.Builder(this)
			val view = View.inflate(this, R.layout.about, null)

			val imageView = view.findViewById<View>(R.id.imageView1) as ImageView
			val dummyButton = view.findViewById<View>(R.id.dummy_button) as Button
			// The hidden button starts at "1" and is handed, with this activity, to the image's
			// click listener.
			dummyButton.text = "1"
			imageView.setOnClickListener(DebugUnlockClickListener(dummyButton, this))

			val helpTranslatingButton = view.findViewById<View>(R.id.bt_help_translate) as Button
			helpTranslatingButton.setOnClickListener(ActionClickListener(this, 1))

			// setup() must run before addTab because this TabHost is found by id, not hosted by a
			// TabActivity.
			val tabs = view.findViewById<View>(R.id.edit_item_tab_host) as TabHost
			tabs.setup()

			var tab = tabs.newTabSpec(getString(R.string.About_title))
			tab.setIndicator(getString(R.string.About_title))
			tab.setContent(R.id.scrollView1)
			tabs.addTab(tab)

			tab = tabs.newTabSpec(getString(R.string.translation_title))
			tab.setIndicator(getString(R.string.translation_title))
			tab.setContent(R.id.scrollView2)
			tabs.addTab(tab)

			// Opens on the About tab; the change listener gets the host itself.
			tabs.setCurrentTab(0)

			tabs.setOnTabChangedListener(
				TabHeightSyncListener(tabs),
			)

			// Add version to about dialog.
			val versionText = view.findViewById<View>(R.id.appversion) as TextView
			versionText.text = getString(R.string.version) + " " + version

			val email = view.findViewById<View>(R.id.email) as TextView
			email.text = getString(R.string.email) + ": feedback@mail.example"

			b.setView(view)
				.setPositiveButton(getString(R.string.send_feedback), FeedbackDialogListener(this))
				.setNegativeButton(getString(R.string.OK), DialogActionListener.SETTINGS_CANCEL_ACTION)
			val dialog = b.create()
			dialog.show()
		} else if (settingsRow == PreferenceItem.NotificationPrefItem.INSTANCE ||
			settingsRow == PreferenceItem.ThemeItem.INSTANCE ||
			settingsRow == PreferenceItem.StartingHourItem.INSTANCE ||
			settingsRow == PreferenceItem.UpDownItem.INSTANCE ||
			settingsRow == PreferenceItem.NotificationAccentItem.INSTANCE ||
			settingsRow == PreferenceItem.NotificationActionItem.INSTANCE
		) {
			// row is the same item as settingsRow; the row view's tag must be a PromoViewHolder or
			// the cast throws.
			val row = settingsRows[position]
			val context = this.getApplicationContext()
			val prefs2 = context.getSharedPreferences("net", 0)
			val viewHolder = v.getTag() as PromoViewHolder
			// Only the up/down row is handled in place: unchecking stores mode 1 and checking
			// stores 2, a running service gets the same mode at once, and only then is
			// previousDelta on the traffic state reset. Every other row in this group opens the
			// purchase dialog instead.
			if (row == PreferenceItem.UpDownItem.INSTANCE) {
				val check = viewHolder.checkBox
				if (check.isChecked) {
					check.isChecked = false
					NotificationMode.store(prefs2, 1)
					val service = SpeedMeterService.instance
					if (service != null) {
						service.mode = 1
					}
					service?.let { ISMApplication.trafficState.previousDelta = 65L }
				} else {
					check.isChecked = true
					NotificationMode.store(prefs2, 2)
					val service = SpeedMeterService.instance
					if (service != null) {
						service.mode = 2
					}
					service?.let { ISMApplication.trafficState.previousDelta = 65L }
				}
			} else {
				val b = AlertDialog.Builder(this)
				val view = View.inflate(this, R.layout.buyapp_dialog, null)
				(view.findViewById<View>(R.id.buyapp_text) as TextView).text =
					HtmlCompat.fromHtml(
						getString(R.string.buyapp_content).format(
							getString(R.string.buyapp_headline), getString(R.string.buy_line1),
							getString(R.string.buy_line2), getString(R.string.buy_line4),
							getString(R.string.buy_line6),
						),
						HtmlCompat.FROM_HTML_MODE_LEGACY,
					)
				b.setView(view)
					.setTitle(R.string.buyapp_title)
					.setNegativeButton(getString(R.string.Cancel), DialogActionListener.CANCEL_ACTION)
					.setPositiveButton(getString(R.string.buy_button), BuyButtonListener(this, 0))
				val dialog = b.create()
				dialog.show()
			}
		}
	}

	/**
	 * Named so callers can write ArrayIndexFinder.findIndex; indexFinder exposes the companion
	 * itself as a static field for Java callers.
	 */
	companion object ArrayIndexFinder {
		@JvmField
		val indexFinder = this

		/**
		 * Linear scan returning the first match; with ["default", "en"] and "en" it returns 1, and
		 * with a null or missing value it returns 0.
		 */
		fun findIndex(arr: Array<String>, value: String?): Int {
			var k = 0
			for (s in arr) {
				if (s == value) {
					return k
				}
				k++
			}
			return 0
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			// Up returns to MainActivity with CLEAR_TOP, which removes the activities above an
			// existing MainActivity in the task rather than only finishing this one.
			val intent = Intent(this, MainActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			startActivity(intent)
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// On return from the channel settings, the hide step runs again if the lockscreen is
		// reported hidden, then onContentChanged lets ListActivity set up its list again so the
		// row can show the new state.
		if (requestCode == 152344) {
			if (LockscreenNotifications.isLockscreenHidden(applicationContext)) {
				LockscreenNotifications.hideLockscreenNotification(applicationContext)
			}
			onContentChanged()
		}
	}

	override fun attachBaseContext(base: Context) {
		// attachBaseContext is where the activity receives its base context, so the wrapper must
		// be applied here before passing it on.
		val wrapped = ConfigHelper.wrapContext(base)
		super.attachBaseContext(wrapped)
	}
}
