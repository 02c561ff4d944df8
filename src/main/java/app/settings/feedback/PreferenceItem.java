/*
 * Describes the rows of the settings list as fixed pairs of title and summary string resource ids.
 * Each nested subclass passes its pair to the base constructor and creates one shared INSTANCE in
 * a static initializer, which runs the first time that subclass is used. The constructors stay
 * public, so code can still make more instances: telling rows apart by class works either way,
 * while comparing by reference holds only against INSTANCE.
 */
package app.settings.feedback;

import com.talvovan.speed.meter.lite.R;

/**
 * Abstract only so that rows are named by subclass; it declares no abstract methods.
 */
public abstract class PreferenceItem {
	/**
	 * Resource id of the row's title string, set once in the constructor.
	 */
	public final int titleRes;
	/**
	 * Resource id of the summary string; some rows pass empty_string or system_default here
	 * instead of a descriptive summary.
	 */
	public final int summaryRes;

	public static final class LockScreenNotifItem extends PreferenceItem {
		/**
		 * The single shared row, assigned in the static block below before any code can read it;
		 * every subclass follows this same pattern.
		 */
		public static final PreferenceItem.LockScreenNotifItem INSTANCE;


		static {
			PreferenceItem.LockScreenNotifItem lockScreenNotifItem;
			lockScreenNotifItem = new PreferenceItem.LockScreenNotifItem();
			INSTANCE = lockScreenNotifItem;
		}

		public LockScreenNotifItem() {
			super(R.string.lockscreen_notif_title, R.string.lockscreen_notif_summary);
		}
	}

	public static final class NotificationPrefItem extends PreferenceItem {
		public static final PreferenceItem.NotificationPrefItem INSTANCE;


		static {
			PreferenceItem.NotificationPrefItem notificationPrefItem;
			notificationPrefItem = new PreferenceItem.NotificationPrefItem();
			INSTANCE = notificationPrefItem;
		}

		public NotificationPrefItem() {
			super(R.string.notif_pref_title, R.string.notif_pref_summary);
		}
	}

	public static final class UpDownItem extends PreferenceItem {
		public static final PreferenceItem.UpDownItem INSTANCE;


		static {
			PreferenceItem.UpDownItem upDownItem;
			upDownItem = new PreferenceItem.UpDownItem();
			INSTANCE = upDownItem;
		}

		public UpDownItem() {
			super(R.string.up_down_title, R.string.up_down_summary);
		}
	}

	public static final class NotificationActionItem extends PreferenceItem {
		public static final PreferenceItem.NotificationActionItem INSTANCE;


		static {
			PreferenceItem.NotificationActionItem notificationActionItem;
			notificationActionItem = new PreferenceItem.NotificationActionItem();
			INSTANCE = notificationActionItem;
		}

		public NotificationActionItem() {
			super(R.string.notif_action_title, R.string.notif_action_summary);
		}
	}

	public static final class SpeedUnitsItem extends PreferenceItem {
		public static final PreferenceItem.SpeedUnitsItem INSTANCE;


		static {
			PreferenceItem.SpeedUnitsItem speedUnitsItem;
			speedUnitsItem = new PreferenceItem.SpeedUnitsItem();
			INSTANCE = speedUnitsItem;
		}

		public SpeedUnitsItem() {
			// Speed units has no fixed summary text, only the empty_string resource.
			super(R.string.speed_units_title, R.string.empty_string);
		}
	}

	public static final class DataLimitItem extends PreferenceItem {
		public static final PreferenceItem.DataLimitItem INSTANCE;


		static {
			PreferenceItem.DataLimitItem dataLimitItem;
			dataLimitItem = new PreferenceItem.DataLimitItem();
			INSTANCE = dataLimitItem;
		}

		public DataLimitItem() {
			// The title reuses data_usage_limit_summary, the same string PlanSaveListener puts
			// before the limit in the summary it writes.
			super(R.string.data_usage_limit_summary, R.string.limit_summary);
		}
	}

	public static final class StartingHourItem extends PreferenceItem {
		public static final PreferenceItem.StartingHourItem INSTANCE;


		static {
			PreferenceItem.StartingHourItem startingHourItem;
			startingHourItem = new PreferenceItem.StartingHourItem();
			INSTANCE = startingHourItem;
		}

		public StartingHourItem() {
			super(R.string.startingHour_title, R.string.startingHour_summary);
		}
	}

	public static final class LanguageItem extends PreferenceItem {
		public static final PreferenceItem.LanguageItem INSTANCE;


		static {
			PreferenceItem.LanguageItem languageItem;
			languageItem = new PreferenceItem.LanguageItem();
			INSTANCE = languageItem;
		}

		public LanguageItem() {
			// Like speed units, the language row has an empty_string summary.
			super(R.string.select_language_title, R.string.empty_string);
		}
	}

	public static final class NotificationAccentItem extends PreferenceItem {
		public static final PreferenceItem.NotificationAccentItem INSTANCE;


		static {
			PreferenceItem.NotificationAccentItem notificationAccentItem;
			notificationAccentItem = new PreferenceItem.NotificationAccentItem();
			INSTANCE = notificationAccentItem;
		}

		public NotificationAccentItem() {
			// The summary is the system_default string rather than a description.
			super(R.string.Notification_accent_title, R.string.system_default);
		}
	}

	public static final class ThemeItem extends PreferenceItem {
		public static final PreferenceItem.ThemeItem INSTANCE;


		static {
			PreferenceItem.ThemeItem themeItem;
			themeItem = new PreferenceItem.ThemeItem();
			INSTANCE = themeItem;
		}

		public ThemeItem() {
			super(R.string.theme_title, R.string.theme_summary);
		}
	}

	public static final class AdvancedSettingsItem extends PreferenceItem {
		public static final PreferenceItem.AdvancedSettingsItem INSTANCE;


		static {
			PreferenceItem.AdvancedSettingsItem advancedSettingsItem;
			advancedSettingsItem = new PreferenceItem.AdvancedSettingsItem();
			INSTANCE = advancedSettingsItem;
		}

		public AdvancedSettingsItem() {
			super(R.string.advanced_settings_title, R.string.advanced_settings_summary);
		}
	}

	public static final class BuyAppItem extends PreferenceItem {
		public static final PreferenceItem.BuyAppItem INSTANCE;


		static {
			PreferenceItem.BuyAppItem buyAppItem;
			buyAppItem = new PreferenceItem.BuyAppItem();
			INSTANCE = buyAppItem;
		}

		public BuyAppItem() {
			super(R.string.buy_app_title, R.string.buy_app_summary);
		}
	}

	public static final class AboutItem extends PreferenceItem {
		public static final PreferenceItem.AboutItem INSTANCE;


		static {
			PreferenceItem.AboutItem aboutItem;
			aboutItem = new PreferenceItem.AboutItem();
			INSTANCE = aboutItem;
		}

		public AboutItem() {
			super(R.string.about_title, R.string.about_summary);
		}
	}

	public static final class AdsItem extends PreferenceItem {
		public static final PreferenceItem.AdsItem INSTANCE;


		static {
			PreferenceItem.AdsItem adsItem;
			adsItem = new PreferenceItem.AdsItem();
			INSTANCE = adsItem;
		}

		public AdsItem() {
			super(R.string.ads_allow_title, R.string.allow_ads_summary);
		}
	}

	/**
	 * Stores both ids unchanged; nothing checks that they are valid resources.
	 */
	public PreferenceItem(int titleRes, int summaryRes) {
		this.titleRes = titleRes;
		this.summaryRes = summaryRes;
	}
}
