/*
 * On every focus change of the edit text, whether focus is gained or lost, posts a
 * ViewPostRunnable built from the activity, the field and the value 1 onto the field's queue, so
 * it runs after the focus event returns.
 */
package app.settings.feedback;

import android.view.View;
import android.widget.EditText;

import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import runnables.ViewPostRunnable;

public final class FocusRefreshListener implements View.OnFocusChangeListener {
	public final EditText editText;
	public final PreferencesListActivity activity;

	public FocusRefreshListener(EditText editText, PreferencesListActivity activity) {
		this.editText = editText;
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		final EditText editText = this.editText;
		final PreferencesListActivity preferencesListActivity = this.activity;
		editText.post(new ViewPostRunnable(preferencesListActivity, editText, 1));
	}
}
