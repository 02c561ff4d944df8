/*
 * Shows three setup checks the speed meter relies on: the GPS provider being on, location
 * permission being granted, and exemption from battery optimization. Each check appears as either
 * a status label or an action button. onCreate wires the buttons to listener classes, and the
 * three update methods choose which of each pair is visible. When a launched screen or the
 * permission prompt returns, the result callbacks refresh the matching row. After permission
 * changes, startLocationTracking starts location updates through the shared traffic state, but
 * only when both permission and GPS are present.
 */
package com.talvovan.speed.meter.lite.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.settings.feedback.*
import com.talvovan.speed.meter.lite.ISMApplication
import com.talvovan.speed.meter.lite.R

class AdvancedSettingsActivity : Activity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.advanced_settings_activity)

		val actionBar = actionBar
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true)
		}

		(findViewById<View>(R.id.button_grant_permission) as Button).setOnClickListener(GrantPermissionClickListener(this))
		(findViewById<View>(R.id.button_turn_on_gps) as Button).setOnClickListener(ActionClickListener(this, 0))
		(findViewById<View>(R.id.button_add_to_whitelist) as Button).setOnClickListener(BatteryOptimizationClickListener(this))

		// These run once at creation so the rows match the current system state before any button
		// is pressed; later refreshes come only through the result callbacks below.
		updateGpsStatus()
		updatePermissionStatus()
		updateWhitelistStatus()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Each request code refreshes only its own row; 143 is the code used when the app details
		// page is opened after a denial, so tracking is retried there because the permission may
		// have been granted on that page.
		when (requestCode) {
			142 -> updateGpsStatus()
			143 -> {
				startLocationTracking(applicationContext)
				updatePermissionStatus()
			}
			144 -> updateWhitelistStatus()
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			finish()
			return true
		}
		return super.onOptionsItemSelected(item)
	}

	fun updateGpsStatus() {
		// Label and button are always set as opposites, so exactly one of the pair is visible
		// after this runs.
		val locationManager = getSystemService("location") as LocationManager
		if (locationManager.isProviderEnabled("gps")) {
			(findViewById<View>(R.id.status_gps_enabled) as TextView).visibility = View.VISIBLE
			(findViewById<View>(R.id.button_turn_on_gps) as Button).visibility = View.GONE
		} else {
			(findViewById<View>(R.id.status_gps_enabled) as TextView).visibility = View.GONE
			(findViewById<View>(R.id.button_turn_on_gps) as Button).visibility = View.VISIBLE
		}
	}

	fun updatePermissionStatus() {
		if (hasLocationPermissions()) {
			(findViewById<View>(R.id.status_permission_granted) as TextView).visibility = View.VISIBLE
			(findViewById<View>(R.id.button_grant_permission) as Button).visibility = View.GONE
		} else {
			(findViewById<View>(R.id.status_permission_granted) as TextView).visibility = View.GONE
			(findViewById<View>(R.id.button_grant_permission) as Button).visibility = View.VISIBLE
		}
	}

	fun updateWhitelistStatus() {
		val powerManager = getSystemService("power") as PowerManager
		// When the app is exempt, the explanation text is hidden along with the button; otherwise
		// both reappear.
		if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
			(findViewById<View>(R.id.status_whitelist) as TextView).visibility = View.VISIBLE
			(findViewById<View>(R.id.button_add_to_whitelist) as Button).visibility = View.GONE
			(findViewById<View>(R.id.whitelist_explain) as TextView).visibility = View.GONE
		} else {
			(findViewById<View>(R.id.status_whitelist) as TextView).visibility = View.GONE
			(findViewById<View>(R.id.button_add_to_whitelist) as Button).visibility = View.VISIBLE
			(findViewById<View>(R.id.whitelist_explain) as TextView).visibility = View.VISIBLE
		}
	}

	/**
	 * Both permissions are required: on API 29 or later, with fine location granted but background
	 * denied, this returns false. Below 29 the background check counts as passed, since that
	 * permission exists only from API 29; 0 is PERMISSION_GRANTED.
	 */
	fun hasLocationPermissions(): Boolean {
		val fineLocation = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0
		val backgroundLocation = if (Build.VERSION.SDK_INT >= 29) {
			checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == 0
		} else {
			true
		}
		return fineLocation && backgroundLocation
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only code 141 is handled; the row is refreshed first, then tracking is attempted, which
		// does nothing unless permission and GPS are both present.
		if (requestCode == 141) {
			updatePermissionStatus()
			startLocationTracking(applicationContext)
			if (!hasLocationPermissions()) {
				// On API 29 or later, a rationale for either permission is enough to skip the
				// details page.
				val shouldShowRationale = if (Build.VERSION.SDK_INT >= 29) {
					shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") ||
						shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")
				} else {
					shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")
				}
				// After a denial, the details page opens only when the system reports no rationale,
				// as after a permanent denial. Otherwise the screen stays as is.
				if (!shouldShowRationale) {
					// Opens the app's system details page so the permission can be granted there
					val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
					intent.setData(Uri.parse("package:com.talvovan.speed.meter.lite"))
					startActivityForResult(intent, 143)
				}
			}
		}
	}

	/**
	 * The context argument is only passed on to the traffic state; the permission and GPS checks
	 * use this activity itself.
	 */
	fun startLocationTracking(context: Context) {
		val hasPermissions = hasLocationPermissions()
		val locationManager = getSystemService("location") as LocationManager
		val gpsEnabled = locationManager.isProviderEnabled("gps")
		if (hasPermissions && gpsEnabled) {
			ISMApplication.trafficState.startLocationUpdates(context)
		}
	}

	companion object {
		const val initialValue = 0
	}
}
