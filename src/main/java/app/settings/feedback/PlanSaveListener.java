/*
 * Saves the plan dialog's choices when its button is clicked. It checks the starting-day choice,
 * writes the limit and plan type, and for monthly and custom plans works out a starting day and
 * month by counting back from today; custom plans also store the chosen period. It then sends a
 * date-changed broadcast to PermanentBroadcast, copies the limit into a running SpeedMeterService,
 * updates the shared TrafficState, rewrites the limit summary and dismisses the dialog. Any
 * exception, such as a limit that is not a whole number, is swallowed and leaves the dialog open.
 */
package app.settings.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.PermanentBroadcast;
import com.talvovan.speed.meter.lite.R;
import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import app.feedback.TrafficState;

import java.util.Calendar;

public final class PlanSaveListener implements View.OnClickListener {
	public final RadioGroup planTypeGroup;
	public final SharedPreferences prefs;
	public final EditText limitInput;
	public final Spinner startingDaySpinner;
	public final PreferencesListActivity activity;
	public final Spinner planPeriodSpinner;
	public final Resources resources;
	public final TextView limitSummaryView;
	public final DialogInterface dialog;

	public PlanSaveListener(RadioGroup planTypeGroup, SharedPreferences prefs, EditText limitInput, Spinner startingDaySpinner, PreferencesListActivity activity, Spinner planPeriodSpinner, Resources resources, TextView limitSummaryView, DialogInterface dialog) {
		this.planTypeGroup = planTypeGroup;
		this.prefs = prefs;
		this.limitInput = limitInput;
		this.startingDaySpinner = startingDaySpinner;
		this.activity = activity;
		this.planPeriodSpinner = planPeriodSpinner;
		this.resources = resources;
		this.limitSummaryView = limitSummaryView;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		final Resources resources = this.resources;
		final SharedPreferences sharedPreferences = this.prefs;
		RadioGroup radioGroup = this.planTypeGroup;
		Spinner spinner = this.startingDaySpinner;
		TextView textView = this.limitSummaryView;
		Spinner spinner2 = this.planPeriodSpinner;
		EditText editText = this.limitInput;
		DialogInterface alertDialog = this.dialog;
		PreferencesListActivity preferencesListActivity = this.activity;
		try {
			// Checked ids map to stored plan_type codes: custom 2, daily 0, monthly 1. If none of
			// these is checked, nothing is written here, yet the broadcast, service update and
			// summary below still run.
			switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radioCustom:
					// Position 0 of the starting-day spinner counts as no choice; returning here
					// skips the save and keeps the dialog open.
					if (spinner.getSelectedItemPosition() == 0) {
						Toast.makeText(preferencesListActivity.getApplicationContext(), "Please select the starting day of Plan", Toast.LENGTH_SHORT).show();
						return;
					}
					// The limit is parsed before plan_type is applied, so an unparsable limit
					// leaves the stored plan as it was.
					sharedPreferences.edit().putInt("limit", Integer.parseInt(editText.getText().toString())).putInt("plan_period", spinner2.getSelectedItemPosition()).apply();
					sharedPreferences.edit().putInt("plan_type", 2).apply();
					Context applicationContext = preferencesListActivity.getApplicationContext();
					// startingHour lives in the separate private "net" preferences; its default of
					// 0 means the current hour is never below it, so today stays the base day.
					SharedPreferences sharedPreferences2 = applicationContext.getSharedPreferences("net", 0);
					// before the starting hour the current day still belongs to the previous one
					Calendar now = Calendar.getInstance().get(11) >= sharedPreferences2.getInt("startingHour", 0) ? Calendar.getInstance() : null;
					if (now == null) {
						now = Calendar.getInstance();
						// Field 5 is DAY_OF_MONTH and field 11, read above, is HOUR_OF_DAY; add
						// rolls the month and year back when the day goes below 1.
						now.add(5, -1);
					}
					int selectedItemPosition = spinner.getSelectedItemPosition();
					// Each position above 1 steps one more day back. Example: startingHour 0,
					// today 10 March, position 3 goes back two days to 8 March.
					for (int i = 1; i < selectedItemPosition; i++) {
						now.add(5, -1);
					}
					// Only the day of month and the zero-based month (field 2) are saved, so the
					// example stores 8 and 2; the year is not kept.
					sharedPreferences.edit().putInt("startingDay", now.get(5)).apply();
					sharedPreferences.edit().putInt("startingMonth", now.get(2)).apply();
					break;
				case R.id.radioDaily:
					sharedPreferences.edit().putInt("limit", Integer.parseInt(editText.getText().toString())).apply();
					sharedPreferences.edit().putInt("plan_type", 0).apply();
					break;
				case R.id.radioMonthly:
					if (spinner.getSelectedItemPosition() == 0) {
						Toast.makeText(preferencesListActivity.getApplicationContext(), "Please select the starting day of Plan", Toast.LENGTH_SHORT).show();
						return;
					}
					// Unlike the custom branch, plan_period is left untouched; the starting day is
					// then found the same way as above.
					sharedPreferences.edit().putInt("limit", Integer.parseInt(editText.getText().toString())).apply();
					sharedPreferences.edit().putInt("plan_type", 1).apply();
					Context applicationContext2 = preferencesListActivity.getApplicationContext();
					SharedPreferences sharedPreferences3 = applicationContext2.getSharedPreferences("net", 0);
					Calendar now2 = Calendar.getInstance().get(11) >= sharedPreferences3.getInt("startingHour", 0) ? Calendar.getInstance() : null;
					if (now2 == null) {
						now2 = Calendar.getInstance();
						now2.add(5, -1);
					}
					int selectedItemPosition2 = spinner.getSelectedItemPosition();
					for (int i = 1; i < selectedItemPosition2; i++) {
						now2.add(5, -1);
					}
					sharedPreferences.edit().putInt("startingDay", now2.get(5)).apply();
					sharedPreferences.edit().putInt("startingMonth", now2.get(2)).apply();
					break;
			}

			// The intent names PermanentBroadcast and this package explicitly, so only this app's
			// receiver gets the date-changed action.
			Intent intent = new Intent(preferencesListActivity.getApplicationContext(), PermanentBroadcast.class);
			intent.setAction("com.example.ACTION_DATE_CHANGED");
			intent.setPackage(preferencesListActivity.getPackageName());
			preferencesListActivity.sendBroadcast(intent);
			// SpeedMeterService.instance is a static reference; when it is null, the new limit
			// exists only in the preferences.
			SpeedMeterService instance = SpeedMeterService.instance;
			if (instance != null) {
				instance.limit = sharedPreferences.getInt("limit", 0);
			}
			SpeedMeterService service = SpeedMeterService.instance;
			// A limit of 0 clears the traffic state's signal text.
			if (service != null && service.limit == 0) {
				TrafficState trafficState = null;
				if (service != null) {
					trafficState = ISMApplication.trafficState;
				}
				if (trafficState != null) {
					trafficState.signalText = "";
				}
			}

			// previousDelta is set on the shared traffic state only while the service is running.
			TrafficState trafficState3 = null;
			SpeedMeterService service2 = SpeedMeterService.instance;
			if (service2 != null) {
				trafficState3 = ISMApplication.trafficState;
			}
			if (trafficState3 != null) {
				trafficState3.previousDelta = 65L;
			}
			String string;
			// An absent plan_type reads as 1 and shows as Monthly; any code other than 0 or 1 is
			// described by its period.
			switch (sharedPreferences.getInt("plan_type", 1)) {
				case 0:
					string = "Daily";
					break;
				case 1:
					string = "Monthly";
					break;
				default:
					// plan_period holds a spinner position, so one is added to get the day count:
					// position 29 shows "30 Days", and an absent value shows "31 Days".
					string = (sharedPreferences.getInt("plan_period", 30) + 1) + " Days";
					break;
			}
			// Example result: the summary string, then 500, the MB unit string and "(Daily)".
			textView.setText(resources.getString(R.string.data_usage_limit_summary) + " " + sharedPreferences.getInt("limit", 0) + " " + resources.getString(R.string.MB) + " (" + string + ")");
			// Reached only if every step above succeeded; an exception jumps past this to the
			// empty catch, and the dialog stays open.
			alertDialog.dismiss();
		} catch (Exception unused) {
		}
	}
}
