/*
 * Wires the positive button of a data plan dialog once the dialog is shown. The constructor keeps
 * every view and helper the save step needs. onShow then hands them, along with the shown dialog,
 * to a PlanSaveListener attached directly to the positive button.
 */
package app.settings.feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final PreferencesListActivity activity;
    public final AlertDialog dialog;
    public final EditText editText;
    public final RadioGroup radioGroup;
    public final Resources resources;
    public final SharedPreferences prefs;
    public final Spinner spinner;
    public final TextView textView;
    public final Spinner unitSpinner;

    public DialogShowListener(AlertDialog dialog, RadioGroup radioGroup, SharedPreferences prefs, EditText editText, Spinner spinner, PreferencesListActivity activity, Spinner unitSpinner, Resources resources, TextView textView) {
        this.dialog = dialog;
        this.radioGroup = radioGroup;
        this.prefs = prefs;
        this.editText = editText;
        this.spinner = spinner;
        this.activity = activity;
        this.unitSpinner = unitSpinner;
        this.resources = resources;
        this.textView = textView;
    }

    /**
     * Runs on show because AlertDialog creates its buttons only then; getButton returns null
     * before the dialog is created.
     */
    public final void onShow(DialogInterface d) {
        AlertDialog dialog = this.dialog;
        RadioGroup radioGroup = this.radioGroup;
        SharedPreferences prefs = this.prefs;
        EditText editText = this.editText;
        Spinner spinner = this.spinner;
        PreferencesListActivity activity = this.activity;
        Spinner unitSpinner = this.unitSpinner;
        Resources resources = this.resources;
        TextView textView = this.textView;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Setting the button's own click listener replaces the dialog's default handler, so
        // pressing it no longer dismisses the dialog by itself; d is passed along as the dialog to
        // act on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PlanSaveListener(radioGroup, prefs, editText, spinner, activity, unitSpinner, resources, textView, d));
    }
}
