/*
 * When a plan period is selected, asks ConfigHelper to refill the starting-day spinner for that
 * many days; a cleared selection changes nothing.
 */
package app.settings.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.text.DateFormat;

import app.tasks.ConfigHelper;

public final class StartingDaySelectedListener implements AdapterView.OnItemSelectedListener {
	public final View view;
	public final Spinner startingDaySpinner;
	public final DateFormat dateFormat;
	public final SharedPreferences prefs;

	public StartingDaySelectedListener(View view, Spinner startingDaySpinner, DateFormat dateFormat, SharedPreferences prefs) {
		this.view = view;
		this.startingDaySpinner = startingDaySpinner;
		this.dateFormat = dateFormat;
		this.prefs = prefs;
	}

	@Override
	public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		View view2 = this.view;
		Context context = view2.getContext();
		Spinner spinner = this.startingDaySpinner;
		DateFormat dateFormat = this.dateFormat;
		SharedPreferences sharedPreferences = this.prefs;
		// Positions count from 0 while the period list starts at "1 day", hence position + 1:
		// picking "30 days" at position 29 passes 30. The final 3 matches what
		// PlanTypeChangeListener passes for custom plans.
		ConfigHelper.populateStartingDaySpinner(position + 1, context, spinner, dateFormat, sharedPreferences, 3);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
	}
}
