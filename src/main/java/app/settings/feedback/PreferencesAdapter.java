/*
 * Binds the settings list rows from a list of PreferenceItem objects. getCount comes from that
 * list. getView reuses a row through its PromoViewHolder tag or inflates a new one, then sets the
 * title and summary resources. It then adjusts the row for its item: checkboxes mirror values from
 * the "net" preferences or the lock screen channel, and some summaries or titles are rebuilt from
 * stored values. Rows only display state, and the checkboxes are kept from taking clicks so the
 * list handles taps.
 */
package app.settings.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.R;
import com.talvovan.speed.meter.lite.settings.PreferencesListActivity;

import java.util.List;

import common.NotificationMode;
import kotlin.jvm.internal.Intrinsics;

public final class PreferencesAdapter extends ArrayAdapter<String> {
    public final List<PreferenceItem> items;

    public PreferencesAdapter(Context context, List<PreferenceItem> items) {
        // No objects go to the superclass, so its own storage stays empty and getCount is
        // overridden to use items instead.
        super(context, android.R.layout.simple_list_item_1);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
    }

    public final int getCount() {
        return this.items.size();
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        PromoViewHolder holder;
        String str;
        Intrinsics.checkNotNullParameter(parent, "parent");
        PromoViewHolder viewHolder = null;
        // Rows are recycled through the tag. A view with no PromoViewHolder tag gets a fresh inflate.
        Object tag = convertView != null ? convertView.getTag() : null;
        if (tag instanceof PromoViewHolder) {
            viewHolder = (PromoViewHolder) tag;
        }
        if (viewHolder == null) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            Intrinsics.checkNotNullExpressionValue(row, "row");
            holder = new PromoViewHolder(row);
            row.setTag(holder);
        } else {
            holder = viewHolder;
        }
        Resources resources = getContext().getResources();
        SharedPreferences prefs = getContext().getSharedPreferences("net", 0);
        TextView titleView = holder.titleView;
        TextView summaryView = holder.summaryView;
        CheckBox checkBox = holder.checkBox;
        titleView.setText(this.items.get(position).titleRes);
        summaryView.setText(this.items.get(position).summaryRes);
        // The ribbon is hidden on every bind because a recycled row may still show it from another
        // item; only the last branch turns it back on.
        holder.promoRibbon.setVisibility(8);
        PreferenceItem current = this.items.get(position);
        if (Intrinsics.areEqual(current, PreferenceItem.AdsItem.INSTANCE)) {
            checkBox.setVisibility(0);
            // A focusable or clickable child would take the touch away from the list row, so the
            // checkbox only displays state.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            Intrinsics.checkNotNullExpressionValue(prefs, "prefs");
            checkBox.setChecked(prefs.getBoolean("ads_enabled", false));
        } else if (Intrinsics.areEqual(current, PreferenceItem.LockScreenNotifItem.INSTANCE)) {
            checkBox.setVisibility(0);
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            // Checked only when lock screen notifications count as hidden, which is always true
            // before API 33, and the hide_lockscreen_notif pref is also true.
            if (!LockscreenNotifications.isLockscreenHidden(context)) {
                checkBox.setChecked(false);
            } else {
                Context context2 = getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "context");
                checkBox.setChecked(context2.getSharedPreferences("net", 0).getBoolean("hide_lockscreen_notif", false));
            }
        } else if (Intrinsics.areEqual(current, PreferenceItem.SpeedUnitsItem.INSTANCE)) {
            // Hidden because the summary shows the current unit instead.
            checkBox.setVisibility(8);
            String[] speedUnits = resources.getStringArray(R.array.speed_units);
            Intrinsics.checkNotNullExpressionValue(speedUnits, "resources.getStringArray(R.array.speed_units)");
            // Use_bits true shows entry 0, and false or missing shows entry 1; these are the same
            // indexes SpeedUnitClickListener writes.
            if (prefs.getBoolean("Use_bits", false)) {
                summaryView.setText(speedUnits[0]);
            } else {
                summaryView.setText(speedUnits[1]);
            }
        } else if (Intrinsics.areEqual(current, PreferenceItem.DataLimitItem.INSTANCE)) {
            checkBox.setVisibility(8);
            // plan_type defaults to 1, so a missing value reads as Monthly. Any value other than 0
            // or 1 shows plan_period plus one days, so the default 30 gives "31 Days".
            int backupLimitType = prefs.getInt("plan_type", 1);
            if (backupLimitType == 0) {
                str = "Daily";
            } else {
                if (backupLimitType == 1) {
                    str = "Monthly";
                } else {
                    str = (prefs.getInt("plan_period", 30) + 1) + " Days";
                }
            }
            // For example, limit 500 on a monthly plan reads "<summary> 500 MB (Monthly)".
            titleView.setText(resources.getString(R.string.data_usage_limit_summary) + ' ' + prefs.getInt("limit", 0) + " " + resources.getString(R.string.MB) + " (" + str + ')');
        } else if (Intrinsics.areEqual(current, PreferenceItem.LanguageItem.INSTANCE)) {
            checkBox.setVisibility(8);
            String[] languageNames = resources.getStringArray(R.array.select_language_array);
            PreferencesListActivity.ArrayIndexFinder indexFinder = PreferencesListActivity.indexFinder;
            String[] languageValues = resources.getStringArray(R.array.select_language_array_values);
            Intrinsics.checkNotNullExpressionValue(languageValues, "resources.getStringArray…ct_language_array_values)");
            String currentLanguage = prefs.getString("language", "default");
            // The stored value ("default" when missing) is looked up in the values array, and the
            // name at the same index is shown, so both arrays must stay aligned.
            summaryView.setText(languageNames[indexFinder.findIndex(languageValues, currentLanguage)]);
        } else if ((Intrinsics.areEqual(current, PreferenceItem.BuyAppItem.INSTANCE) ? true : Intrinsics.areEqual(current, PreferenceItem.AdvancedSettingsItem.INSTANCE)) || Intrinsics.areEqual(current, PreferenceItem.AboutItem.INSTANCE)) {
            // These rows only hide the checkbox and keep their title and summary resources.
            checkBox.setVisibility(8);
        } else if (((Intrinsics.areEqual(current, PreferenceItem.UpDownItem.INSTANCE) ? true : Intrinsics.areEqual(current, PreferenceItem.NotificationPrefItem.INSTANCE)) || Intrinsics.areEqual(current, PreferenceItem.StartingHourItem.INSTANCE) ? true : Intrinsics.areEqual(current, PreferenceItem.NotificationAccentItem.INSTANCE)) || Intrinsics.areEqual(current, PreferenceItem.ThemeItem.INSTANCE) ? true : Intrinsics.areEqual(current, PreferenceItem.NotificationActionItem.INSTANCE)) {
            PreferenceItem itemModel = this.items.get(position);
            Intrinsics.checkNotNullParameter(itemModel, "itemModel");
            View rootView = holder.rootView;
            Context rootContext = rootView.getContext();
            // This is the same "net" file as prefs above, reached through the row's application
            // context.
            SharedPreferences prefs2 = rootContext.getApplicationContext().getSharedPreferences("net", 0);
            // Only the up/down item shows a checkbox; the others show the ribbon view instead.
            if (Intrinsics.areEqual(itemModel, PreferenceItem.UpDownItem.INSTANCE)) {
                holder.checkBox.setVisibility(0);
                holder.checkBox.setFocusable(false);
                holder.checkBox.setClickable(false);
                CompoundButton checkButton = holder.checkBox;
                Intrinsics.checkNotNullExpressionValue(prefs2, "prefs");
                // The box is checked for any notification mode other than 1.
                checkButton.setChecked(NotificationMode.read(prefs2) != 1);
            } else {
                holder.checkBox.setVisibility(8);
                holder.promoRibbon.setVisibility(0);
            }
        }
        // The holder's root view is returned whether it was recycled or newly inflated.
        return holder.rootView;
    }
}
