/*
 * Resolves the stored language choice to a Locale. It either applies that locale to an existing
 * configuration, updating the context's resources in place, or builds a new context from a copied
 * configuration. Both paths read the choice through chosenLocale, so a changed stored value takes
 * effect the next time either is called. It also fills a spinner with a prompt followed by dated
 * items counting back from the stats date.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talvovan.speed.meter.lite.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.feedback.ReceiverManager;

/**
 * The chosen language ("language" in the "net" preferences; "default" is the system's) applied
 * to a configuration or a base context, and the plan dialog's starting-day list.
 */
public final class ConfigHelper {
    static Locale chosenLocale(Context context) {
        String language = context.getSharedPreferences("net", 0).getString("language", "default");
        // For "default" the first locale of the system configuration is used; any other value is
        // read as a BCP 47 tag, so "de" gives German.
        return "default".equals(language) ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(language);
    }

    public static void applyConfiguration(Context context, Configuration config) {
        config.setLocale(chosenLocale(context));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static Context wrapContext(Context base) {
        // Working on a copy leaves the base context's own configuration unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(chosenLocale(base));
        return base.createConfigurationContext(config);
    }

    /**
     * Item 0 asks for a day; item N is the day N-1 days before the logical today. The stored
     * startingDay/startingMonth is selected when it is among them.
     */
    public static void populateStartingDaySpinner(int days, Context context, Spinner spinner, DateFormat dateFormat, SharedPreferences prefs, int mode) {
        ArrayList<String> items = new ArrayList<>();
        items.add(context.getString(R.string.select_starting_day));
        Calendar day = ReceiverManager.helper.getStatsDate(context);
        int selected = 0;
        for (int i = 1; i <= days; i++) {
            // Only day and month are compared, so a stored day a year back also matches; the -1
            // defaults never match, which leaves item 0 selected. Example: with a stats date on
            // the 10th and a stored 9th of the same month, item 2 is selected.
            if (day.get(Calendar.DAY_OF_MONTH) == prefs.getInt("startingDay", -1) && day.get(Calendar.MONTH) == prefs.getInt("startingMonth", -1)) {
                selected = i;
            }
            items.add(dateFormat.format(day.getTime()));
            // Stepping back through Calendar carries across month and year borders.
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
    }
}
