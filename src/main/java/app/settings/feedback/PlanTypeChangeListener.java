/*
 * Keeps the plan dialog in step with the plan-type radio group. Choosing custom shows the
 * starting-day and period rows, fills the period spinner with 60 choices selected at the stored
 * plan_period, has ConfigHelper fill the starting-day spinner for that period, and installs a
 * StartingDaySelectedListener so later period changes refill it. Monthly shows only the
 * starting-day row, filled for 31 days; daily hides that row. Unknown ids do nothing.
 */
package app.settings.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.talvovan.speed.meter.lite.R;

import java.text.DateFormat;
import java.util.ArrayList;

import app.tasks.ConfigHelper;

public final class PlanTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
	public final View dialogView;
	public final View view;
	public final SharedPreferences prefs;
	public final Spinner planPeriodSpinner;
	public final Spinner startingDaySpinner;
	public final DateFormat dateFormat;

	public PlanTypeChangeListener(View dialogView, View view, SharedPreferences prefs, Spinner planPeriodSpinner, Spinner startingDaySpinner, DateFormat dateFormat) {
		this.dialogView = dialogView;
		this.view = view;
		this.prefs = prefs;
		this.planPeriodSpinner = planPeriodSpinner;
		this.startingDaySpinner = startingDaySpinner;
		this.dateFormat = dateFormat;
	}

	@Override
	public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		Spinner spinner = this.planPeriodSpinner;
		DateFormat dateFormat = this.dateFormat;
		SharedPreferences sharedPreferences = this.prefs;
		View view = this.dialogView;
		View view2 = this.view;
		Spinner spinner2 = this.startingDaySpinner;
		switch (checkedId) {
			case R.id.radioCustom:
				view.findViewById(R.id.spinner_ll).setVisibility(View.VISIBLE);
				view.findViewById(R.id.PlanPeriodSpinner_ll).setVisibility(View.VISIBLE);
				Context context = view2.getContext();
				int savedPeriod = sharedPreferences.getInt("plan_period", 30);
				ArrayList arrayList = new ArrayList();
				arrayList.add("1 day");
				int dayCount = 2;
				// With "1 day" this gives 60 entries, so position p stands for p+1 days, the same
				// offset PlanSaveListener adds when it builds its summary.
				while (dayCount < 61) {
					arrayList.add(dayCount + " days");
					dayCount++;
				}
				ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, arrayList);
				arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arrayAdapter);
				// The stored plan_period is used directly as the position; an absent value selects
				// position 30, "31 days".
				spinner.setSelection(savedPeriod);
				int period = sharedPreferences.getInt("plan_period", 30);
				Context context2 = view2.getContext();
				ConfigHelper.populateStartingDaySpinner(period, context2, spinner2, dateFormat, sharedPreferences, 3);
				// Installed after the adapter is set; from then on, each period choice refills the
				// starting-day spinner.
				spinner.setOnItemSelectedListener(new StartingDaySelectedListener(view2, spinner2, dateFormat, sharedPreferences));
				break;
			case R.id.radioDaily:
				// 8 is View.GONE. Only the starting-day row is hidden; PlanPeriodSpinner_ll keeps
				// whatever visibility it had.
				view.findViewById(R.id.spinner_ll).setVisibility(8);
				break;
			case R.id.radioMonthly:
				view.findViewById(R.id.spinner_ll).setVisibility(View.VISIBLE);
				view.findViewById(R.id.PlanPeriodSpinner_ll).setVisibility(8);
				Context context4 = view2.getContext();
				// Monthly passes a fixed 31 where custom passes its stored period, along with 2
				// instead of 3 as the last argument.
				ConfigHelper.populateStartingDaySpinner(31, context4, spinner2, dateFormat, sharedPreferences, 2);
				break;
		}
	}
}
