package com.brivirel.emojikeypad.helpers.theming;

import android.util.Log;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.keyboard.service_events.OnThemesListChanged;

import java.util.Set;
import java.util.TreeMap;

/**
 * Static registry of all themes. The built-in themes are registered in the static initializer,
 * which then calls checkImportedThemes and finally picks currentTheme from
 * AppSettings.getThemeId().
 */
public class ThemeManager {

	/**
	 * Map keys must equal each theme's own id field, because checkImportedThemes tests
	 * containsKey(theme.id). A TreeMap keeps ids in ascending order, so the ids are listed as 0,
	 * 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14 even though 5 is inserted before 3.
	 */
	private static final TreeMap<Integer, CommonTheme> themes = new TreeMap<Integer, CommonTheme>();
	/**
	 * May be null if the saved id is not registered. Readers should go through getCurrentTheme,
	 * which fills it in first.
	 */
	public static CommonTheme currentTheme = null;

	// init application themes
	static {
		/*********************************************************************
		 * default light theme
		 */
		themes.put(0, new ResourceTheme(0, R.drawable.keyboard_white_btn, R.drawable.preview_white_classic, 0xffffffff, 0xffffffff,
				new int[] { R.drawable.bg_key_light_1, R.drawable.bg_key_light_2, R.drawable.bg_key_light_3,
						R.drawable.bg_key_light_4 }, R.drawable.bg_popup_light, R.drawable.bg_popup_light, R.drawable.bg_popup_light,
				0xff000000, R.drawable.ic_light_shift,	// icon shift on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on keyboard 
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_light_globe,	// icon globe on keyboard
				R.drawable.ic_light_emoji,	// icon emoji on keyboard
				R.color.key_light_main_label_color, // color key label
				R.color.key_light_secondary_label_color, // color key hint
				0xffe5e5e5, 0xffe5e5e5, 0xff000000, R.color.emoji_light_navigation_text_color, 0xff262626, 0xff262626, 0xffe0e0e0,
				R.drawable.bg_emoji_view_controls_light, R.drawable.bg_emoji_view_controls_light, 0xffe2e2e2, 0xfff2f2f2, 0xff000000,
				0xff000000, 0xffd8d8d8,
				R.drawable.bg_popup_key_light,
				R.color.popup_key_light_label_color,
				0xff7e8080,
				0xff7e8080,
				R.drawable.ic_light_micro
				));
		
		/***********************************************************************
		 * default dark theme
		 */
		themes.put(1, new ResourceTheme(1, R.drawable.keyboard_black_btn, R.drawable.preview_black_classic, 0xff202020, 0xff202020,
				new int[] { R.drawable.bg_key_dark_1, R.drawable.bg_key_dark_2, R.drawable.bg_key_dark_3,
						R.drawable.bg_key_dark_4 }, R.drawable.bg_popup_dark, R.drawable.bg_popup_dark, R.drawable.bg_popup_dark,
				0xffffffff, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,		// color key label
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xff363636, 0xff363636, 0xffffffff, R.color.emoji_dark_navigation_text_color, 0xffffffff, 0xffffffff, 0xff000000,
				R.drawable.bg_emoji_view_top_strip_categories_black, R.drawable.bg_emoji_view_top_strip_categories_black, 0xff090909, 0xff2B2B2B, 0xffffffff,
				0xffffffff, 0xff353535,
				R.drawable.bg_popup_key_dark,
				R.color.popup_key_dark_label_color,
				0xff7e8080,
				0xffffffff,
				R.drawable.ic_dark_micro));
		
		/*********************************************************************
		 * default dark blended theme
		 */
		themes.put(2, new ResourceTheme(2, R.drawable.keyboard_black, R.drawable.preview_black, 0xff3d3d3d, 0xffeeeeee,
				new int[] { R.drawable.bg_key_dark_blended, R.drawable.bg_key_dark_blended, R.drawable.bg_key_dark_blended,
						R.drawable.bg_key_dark_blended },
				R.drawable.bg_multi_button_popup_dark_blended, R.drawable.bg_single_button_popup_dark_blended, R.drawable.bg_suggestion_popup_dark_blended,
				0xff000000, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,		// color key label
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xffe7e7e7, 0xffeeeeee, 0xff363636, R.color.emoji_simple_white_navigation_text_color, 0xff363636, 0xff363636, 0xffc7c7c7,
				R.drawable.bg_emoji_view_categories_blended_black, R.drawable.bg_emoji_view_top_strip_categories_blended_black, 0xffe0e0e0, 0xff363636, 0xff7e8080,
				0xff7e8080, 0xff1d1d1d,
				R.drawable.bg_popup_key_dark,
				R.color.popup_key_black_to_white_label_color,
				0xff363636,
				0xffffffff,
				R.drawable.ic_dark_micro));
		/*********************************************************************
		 * default rose theme
		 */
		themes.put(5, new ResourceTheme(5, R.drawable.keyboard_rose, R.drawable.preview_pink, 0xffe91e63, 0xfffce4ec,
				new int[] { R.drawable.bg_key_blended_pink,	R.drawable.bg_key_blended_pink, R.drawable.bg_key_blended_pink,
						R.drawable.bg_key_blended_pink },
				R.drawable.bg_multi_button_popup_blended_pink, R.drawable.bg_single_button_popup_blended_pink, R.drawable.bg_popup_suggestion_blended_pink,
				0xffffffff, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,		// color key label
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xfffbd3df, 0xfffce4ec, 0xff4e342e, R.color.emoji_simple_white_navigation_text_color, 0xff4e342e, 0xff4e342e, 0xfff48fb1,
				R.drawable.bg_emoji_view_categories_blended_pink,
				R.drawable.bg_emoji_view_top_strip_categories_blended_pink,
				0xfff8bbd0, 0xffd81b60, 0xffffffff,
				0xffffffff, 0xffc2185b,
				R.drawable.bg_popup_key_blended_pink,
				R.color.popup_key_black_to_white_label_color,
				0xff4e342e,
				0xffffffff,
				R.drawable.ic_dark_micro
				));
		/*********************************************************************
		 * default breeze theme
		 */
		themes.put(3, new ResourceTheme(3, R.drawable.keyboard_blue, R.drawable.preview_breeze, 0xff00bcd4, 0xffe0f7fa,
				new int[] { R.drawable.bg_key_blended_breeze, R.drawable.bg_key_blended_breeze, R.drawable.bg_key_blended_breeze,
						R.drawable.bg_key_blended_breeze },
				R.drawable.bg_multi_button_popup_blended_breeze, R.drawable.bg_single_button_popup_blended_breeze, R.drawable.bg_suggestion_popup_blended_breeze,
				0xff000000, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,		// color key label
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xffc9f1f6, 0xffe0f7fa, 0xff363636, R.color.emoji_simple_white_navigation_text_color, 0xff363636, 0xff363636, 0xff80deea,
				R.drawable.bg_emoji_view_category_blended_breeze,
				R.drawable.bg_emoji_view_top_strip_categories_blended_breeze,
				0xffb2ebf2, 0xff00acc1, 0xffffffff, 0xffffffff, 0xff0097a7,
				R.drawable.bg_popup_key_blended_breeze,
				R.color.popup_key_black_to_white_label_color,
				0xff363636,
				0xffffffff,
				R.drawable.ic_dark_micro
				));
		/*********************************************************************
		 * default blue theme
		 */
		themes.put(4, new ResourceTheme(4, R.drawable.keyboard_deep_blue, R.drawable.preview_blue, 0xff3f51b5, 0xffe8eaf6,
				new int[] { R.drawable.bg_key_dark_blue_blended, R.drawable.bg_key_dark_blue_blended,
						R.drawable.bg_key_dark_blue_blended, R.drawable.bg_key_dark_blue_blended },
				R.drawable.bg_multi_button_popup_dark_blue_blended, R.drawable.bg_single_button_popup_dark_blue_blended,
				R.drawable.bg_suggestion_popup_dark_blue_blended, 0xffffffff, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,		// color key label
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xffd6daef, 0xffe8eaf6, 0xff363636, R.color.emoji_simple_white_navigation_text_color, 0xff363636, 0xff363636, 0xff9fa8da,
				R.drawable.bg_emoji_view_category_blended_dark_blue,
				R.drawable.bg_emoji_view_top_strip_categories_blended_dark_blue,
				0xffc5cae9, 0xff3949ab, 0xff98a6ff, 0xff98a6ff, 0xff303f9f,
				R.drawable.bg_popup_key_blended_dark_blue,
				R.color.popup_key_blue_label_color,
				0xff363636,
				0xffffffff,
				R.drawable.ic_dark_micro
				));
		/*********************************************************************
		 * default red theme
		 */
		themes.put(6, new ResourceTheme(6, R.drawable.keyboard_red, R.drawable.preview_red, 0xfff44336, 0xffffebee,
				new int[] { R.drawable.bg_key_blended_red, R.drawable.bg_key_blended_red, R.drawable.bg_key_blended_red,
						R.drawable.bg_key_blended_red },
				R.drawable.bg_multi_button_popup_blended_red, R.drawable.bg_single_button_popup_blended_red, R.drawable.bg_suggested_popup_blended_red,
				0xffffffff, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,		// color key label
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xffffdce0, 0xffffebee, 0xff4e342e, R.color.emoji_simple_white_navigation_text_color, 0xff4e342e, 0xff4e342e, 0xffffcdd2,
				R.drawable.bg_emoji_view_category_blended_red,
				R.drawable.bg_emoji_view_top_strip_categories_blended_red,
				0xffffcdd2, 0xffe53935, 0xffffffff, 0xffffffff, 0xffd32f2f,
				R.drawable.bg_popup_key_blended_red,
				R.color.popup_key_black_to_white_label_color,
				0xff4e342e,
				0xffffffff,
				R.drawable.ic_dark_micro
				));
		/*********************************************************************
		 * default yellow theme
		 */
		themes.put(7, new ResourceTheme(7, R.drawable.keyboard_yellow, R.drawable.preview_sand, 0xffffe082, 0xfffff8e1,
				new int[] { R.drawable.bg_key_blended_sand, R.drawable.bg_key_blended_sand, R.drawable.bg_key_blended_sand, R.drawable.bg_key_blended_sand },
				R.drawable.bg_multi_button_popup_blended_sand, R.drawable.bg_single_button_popup_blended_sand, R.drawable.bg_popup_suggestion_blended_sand,
				0xff000000, R.drawable.ic_light_shift,	// icon shift on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_light_globe,	// icon globe on keyboard
				R.drawable.ic_light_emoji,	// icon emoji on keyboard
				R.color.key_light_main_label_color,		// color key label
				R.color.key_light_secondary_label_color, 	// color key hint
				0xfffff2ca, 0xfffff8e1, 0xff4e342e, R.color.emoji_light_navigation_text_color, 0xff4e342e, 0xff4e342e, 0xfffcf5e1,
				R.drawable.bg_emoji_view_controls_blended_sand,
				R.drawable.bg_emoji_view_top_strip_categories_blended_sand,
				0xffffecb3, 0xffffd54f, 0xff000000,
				0xff000000, 0xffffca28,
				R.drawable.bg_popup_key_blended_sand,
				R.color.popup_key_yellow_label_color,
				0xff4e342e,
				0xff4e342e,
				R.drawable.ic_light_micro
				));
		/**********************************************************************
		 * default white theme
		 */
		themes.put(8, new ResourceTheme(8, R.drawable.keyboard_white, R.drawable.preview_white, 0xffffffff, 0xffffffff,
				new int[] { R.drawable.bg_key_blended_white, R.drawable.bg_key_blended_white, R.drawable.bg_key_blended_white,
						R.drawable.bg_key_blended_white },
				R.drawable.bg_popup_suggestion_blended_white, R.drawable.bg_popup_suggestion_blended_white, R.drawable.bg_popup_suggestion_blended_white,
				0xff000000, R.drawable.ic_light_shift,	// icon shift on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_light_globe,	// icon globe on keyboard
				R.drawable.ic_light_emoji,	// icon emoji on keyboard
				R.color.key_light_main_label_color,		// color key label
				R.color.key_light_secondary_label_color, 	// color key hint
				0xFFfAfAfA, 0xffffffff, 0xff363636, R.color.emoji_light_navigation_text_color, 0xff363636, 0xff363636, 0xffeeeeee,
				R.drawable.bg_emoji_view_controls_blended_white,
				R.drawable.bg_emoji_view_top_strip_categories_blended_white,
				0xfff5f5f5, 0xFFfAfAfA, 0xff7e8080, 0xff7e8080, 0xffe6e6e6,
				R.drawable.bg_popup_key_blended_white,
				R.color.popup_key_white_to_black_label_color,
				0xff363636,
				0xff363636,
				R.drawable.ic_light_micro
				));
		/**********************************************************************
		 * default ROUZ QUARTZ theme
		 */
		themes.put(12, new ResourceTheme(12, R.drawable.keyboard_light_rose, R.drawable.preview_pink_light, 0xfff7cac9, 0xfff6dddc,
				new int[] { R.drawable.bg_key_roze_quarz, R.drawable.bg_key_roze_quarz,	R.drawable.bg_key_roze_quarz, 
						R.drawable.bg_key_roze_quarz },
				R.drawable.bg_popup_roze_quarz, R.drawable.bg_popup_roze_quarz, R.drawable.bg_popup_roze_quarz,
				0xff4e342e, R.drawable.ic_light_shift,	// icon shift on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_light_globe,	// icon globe on keyboard
				R.drawable.ic_light_emoji,	// icon emoji on keyboard
				R.color.key_light_main_label_color,
				R.color.key_light_secondary_label_color, 	// color key hint
				0xfff7cac9, 0xfff7cac9, 0xff4e342e, R.color.emoji_light_navigation_text_color, 0xff4e342e, 0xff4e342e, 0xfff8bbd0,
				R.drawable.bg_emoji_view_controls_roze_quarz,
				R.drawable.bg_emoji_view_top_strip_categories_light_pink,
				0xfff7cac9, 0xfff5bdbc, 0xff4e342e, 0xff4e342e, 0xfff2b1af,
				R.drawable.bg_popup_key_roze_quarz,
				R.color.popup_key_light_pink_label_color,
				0xff4e342e,
				0xff4e342e,
				R.drawable.ic_light_micro
				));
		/**********************************************************************
		 * default SERENYTY theme
		 */
		themes.put(13, new ResourceTheme(13, R.drawable.keyboard_grey_blue, R.drawable.preview_blue_modern, 0xff92a8d1, 0xffdbe1eb,
				new int[] { R.drawable.bg_key_serenity, R.drawable.bg_key_serenity, R.drawable.bg_key_serenity,
						R.drawable.bg_key_serenity },
				R.drawable.bg_popup_serenity, R.drawable.bg_popup_serenity, R.drawable.bg_popup_serenity,
				0xff000000, R.drawable.ic_light_shift,	// icon shift on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_light_globe,	// icon globe on keyboard
				R.drawable.ic_light_emoji,	// icon emoji on keyboard
				R.color.key_light_main_label_color,
				R.color.key_light_secondary_label_color, 	// color key hint
				0xffc2ccdd, 0xffc2ccdd, 0xff000000, R.color.emoji_light_navigation_text_color, 0xff363636, 0xff363636, 0xfff8bbd0,
				R.drawable.bg_emoji_view_controls_serenity,
				R.drawable.bg_emoji_view_top_strip_categories_serenity,
				0xffc2ccdd, 0xff829ac7, 0xff000000, 0xff000000, 0xff738bbe,
				R.drawable.bg_popup_key_serenity,
				R.color.popup_key_serenity_label_color,
				0xff363636,
				0xffffffff,
				R.drawable.ic_light_micro
				));
		/**********************************************************************
		 * default EMERALD theme
		 */
		themes.put(14, new ResourceTheme(14, R.drawable.keyboard_green, R.drawable.preview_emerald_modern, 0xff009874, 0xffd0e6e1,
				new int[] { R.drawable.bg_key_emerald, R.drawable.bg_key_emerald, R.drawable.bg_key_emerald, R.drawable.bg_key_emerald },
				R.drawable.bg_popup_emerald_45, R.drawable.bg_popup_emerald_45, R.drawable.bg_popup_emerald_6,
				0xFFffffff, R.drawable.ic_dark_shift,	// icon shift on keyboard
				R.drawable.ic_dark_backspace, 	// icon backspace on keyboard
				R.drawable.ic_light_backspace, 	// icon backspace on emoji
				R.drawable.ic_dark_globe,	// icon globe on keyboard
				R.drawable.ic_dark_emoji,	// icon emoji on keyboard
				R.color.key_dark_main_label_color,
				R.color.key_dark_secondary_label_color, 	// color key hint
				0xffe4e7e9, 0xffe4e7e9, 0xff000000, R.color.emoji_dark_navigation_text_color, 0xff363636, 0xff363636, 0xffb2d4cc,
				R.drawable.bg_emoji_view_controls_emerald,
				R.drawable.bg_emoji_view_top_strip_categories_emerald,
				0xff9ac5bb, 0xff008964, 0xFFffffff, 0xFFffffff, 0xff007954,
				R.drawable.bg_popup_key_emerald,
				R.color.popup_key_emerald_label_color,
				0xff363636,
				0xffffffff,
				R.drawable.ic_dark_micro
				));
		/******************************************************************************
		 * =============== end of themes ===============
		 *******************************************************************************/

		// check imported satellites for imported themes
		checkImportedThemes();

		// apply current theme
		currentTheme = themes.get(AppSettings.getThemeId());
	}//******************* end of init application themes

	/**
	 * Adds themes from imported satellites to the registry. It runs from the static initializer
	 * after the built-in themes are put, so a built-in id always wins over an imported theme with
	 * the same id.
	 */
	public static void checkImportedThemes() {
		Log.e("###sat", "checkImportedThemes");
		AppPreferences prefs = AppPreferences.getInstance();

		// get list of imported satellites
		Set<String> satellitesList = prefs.getSatellitesImported();
		// With no stored satellite set, this returns before the bus post below, so no
		// OnThemesListChanged event is sent in that case.
		if (satellitesList == null)
			return;

		// get themes ids of every satellite
		for (String satelliteUuid : satellitesList) {
			// unpack themes
			ImportedTheme theme;
			// Each satellite uuid maps to a list of theme ids. The theme data itself is looked up
			// by theme id alone, not by uuid.
			for (Integer themeId : prefs.getIntList(satelliteUuid)) {
				// unpack theme
				theme = ImportedTheme.unpackThemeFromGson(prefs.getSatelliteTheme(themeId));
				// A null result from unpacking is skipped silently, as is any theme whose
				// satellite version is not exactly 1.
				if (theme != null && theme.getSatelliteVersion() == 1) {
					// The first registration of an id is kept. Calling this again never replaces
					// an existing entry, so a changed theme with an existing id is not picked up.
					if (!themes.containsKey(theme.id)) {
						// add theme to list
						themes.put(theme.id, theme);
					}
				}
			}
		}

		// notify parties about changes
		BusHelper.post(new OnThemesListChanged());
	}

	/**
	 * force re-applies and re-posts even when themeId already matches currentTheme.id.
	 */
	public static void selectTheme(int themeId, boolean force) {
		if (force || currentTheme == null || currentTheme.id != themeId) {
			// An unregistered id yields null here. ensureCurrentTheme then falls back to the id
			// from AppSettings.getThemeId(), and then to 13.
			currentTheme = themes.get(themeId);
			// This runs before the event is posted, so currentTheme is already filled in when the
			// event goes out.
			ensureCurrentTheme();
			BusHelper.post(new ThemeChangedEvent());
			// The requested id is stored even when the fallback above chose a different theme.
			AppSettings.setThemeId(themeId);
		}
	}

	/**
	 * Returns null for an unknown id. Unlike getCurrentTheme, there is no fallback here.
	 */
	public static CommonTheme getTheme(int themeId) {
		return themes.get(themeId);
	}

	/**
	 * The result is non-null as long as theme 13 is registered.
	 */
	public static CommonTheme getCurrentTheme() {
		ensureCurrentTheme();
		return currentTheme;
	}

	/**
	 * Only acts when currentTheme is null, so a theme that is already set is left as it is.
	 */
	public static void ensureCurrentTheme() {
		if (currentTheme == null) {
			// apply settings theme
			currentTheme = themes.get(AppSettings.getThemeId());

			// apply default theme if setting's theme not found
			if (currentTheme == null) {
				// Theme 13 is the last fallback. It must stay registered among the built-in
				// themes, or currentTheme can remain null.
				currentTheme = themes.get(13);
			}
		}
	}

	/**
	 * This is the map's live key view, in ascending order. Themes added later by
	 * checkImportedThemes appear in it, and removing a key through it removes that theme from the
	 * registry.
	 */
	public static Set<Integer> getThemeIds() {
		return themes.keySet();
	}

}
