/*
 * Wraps one SharedPreferences file with typed getters and setters for ad timing, the
 * forbidden-emoji set, rate and like prompts, satellite themes and delimited integer lists. A
 * lazily created singleton opens the file and a Gson instance and stores both in static fields
 * that every accessor reads, so getInstance must be called before any other method. Writes use
 * apply, which returns before the data reaches disk. The rate and like flags share one stored
 * version marker.
 */
package com.brivirel.emojikeypad.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import timber.log.Timber;
import com.brivirel.emojikeypad.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppPreferences {
    /**
     * Declared volatile so the double-checked locking in getInstance never sees a partly built
     * instance.
     */
    private static volatile AppPreferences instance;
    private static SharedPreferences prefs;
    private static Gson gson;

    private AppPreferences() {
        gson = new Gson();
        prefs = App.getAppContext()
                .getSharedPreferences("forbidded_emoji_pref", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        // Reading the volatile field once into a local avoids a second volatile read on the common
        // path.
        AppPreferences localInstance = instance;
        if (localInstance == null) {
            synchronized (AppPreferences.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AppPreferences();
                }
            }
        }
        return localInstance;
    }

    public int getAdUpdateInterval() {
        // The null check returns the default of 5 when the preferences are not opened yet; the
        // refresh getter does the same with 15.
        return prefs != null ? prefs.getInt("pref_ad_update_interval", 5) : 5;
    }

    public void setAdUpdateInterval(int interval) {
        prefs.edit().putInt("pref_ad_update_interval", interval).apply();
        Timber.d("#saveAdUpdateInterval -> " + interval);
    }

    public int getAdRefreshInterval() {
        return prefs != null ? prefs.getInt("pref_ad_refresh_interval", 15) : 15;
    }

    public void setAdRefreshInterval(int interval) {
        prefs.edit().putInt("pref_ad_refresh_interval", interval).apply();
        Timber.d("#saveAdRefreshInterval -> " + interval);
    }

    public void saveForbiddenEmoji(Set<String> blackList) {
        Timber.d("saveForbiddenEmoji");
        String setJson = gson.toJson(blackList);
        prefs.edit().putString("forbidded_emoji", setJson).apply();
    }

    /**
     * A non-empty argument returns true without reading storage. Otherwise the stored JSON
     * decides, and the stored entries are added to the argument.
     */
    public boolean hasForbiddenEmoji(Set<String> blackList) {
        boolean has = true;
        if (blackList == null || blackList.isEmpty()) {
            Timber.d("getForbiddenEmoji");
            // A missing key yields an empty string, which Gson turns into null, so has becomes
            // false.
            String json = prefs.getString("forbidded_emoji", "");
            Type listType = new TypeToken<Set<String>>() {
            }.getType();
            Set<String> storedList = gson.fromJson(json, listType);
            has = storedList != null && !storedList.isEmpty();
            if (has) blackList.addAll(storedList);
        }
        return has;
    }

    public void setEmojiCheckState(int state) {
        prefs.edit().putInt("emoji_check_state", state).apply();
    }

    public int getEmojiCheckState() {
        return prefs.getInt("emoji_check_state", 0);
    }

    public void setGPlusTimestamp(long time) {
        prefs.edit().putLong("g_plus_timestamp", time).apply();
    }

    public long getGPlusTimestamp() {
        return prefs.getLong("g_plus_timestamp", 0);
    }

    public void markRateAppClicked() {
        prefs.edit().putBoolean("rate_app_clicked", true).apply();
    }

    public boolean isRateAppClicked() {
        // True only when the click flag is set and the version marker holds 12, the value that
        // setRateAppShownNow and setLikeAppShownNow write. Any other stored marker, or none (-1),
        // reads as not clicked.
        return prefs.getBoolean("rate_app_clicked", false)
                && prefs.getInt("last_used_version_code", -1) == 12;
    }

    public long getRateAppLastTimeShown() {
        return prefs.getLong("rate_app_last_time_shown", 0);
    }

    public void setRateAppShownNow() {
        prefs.edit().putLong("rate_app_last_time_shown", System.currentTimeMillis()).apply();
        // Writes the shared version marker that isRateAppClicked and isLikeAppClicked compare
        // against.
        prefs.edit().putInt("last_used_version_code", 12).apply();
    }

    public boolean isLikeAppClicked() {
        return prefs.getBoolean("like_app_clicked", false)
                && prefs.getInt("last_used_version_code", -1) == 12;
    }

    public long getLikeAppLastTimeShown() {
        return prefs.getLong("like_app_last_time_shown", 0);
    }

    public void setLikeAppShownNow() {
        prefs.edit().putLong("like_app_last_time_shown", Calendar.getInstance().getTimeInMillis()).apply();
        prefs.edit().putInt("last_used_version_code", 12).apply();
    }

    public void markLikeAppClicked() {
        prefs.edit().putBoolean("like_app_clicked", true).apply();
    }

    public int getRateAppCounter() {
        return prefs.getInt("rate_app_counter", 0);
    }

    public void saveInt(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    public int getInt(String key) {
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from no value.
        return prefs.getInt(key, -1);
    }

    public void setRateAppCounter(int v) {
        prefs.edit().putInt("rate_app_counter", v).apply();
    }

    public void saveIntList(String key, ArrayList<Integer> intList) {
        putIntList(key, intList);
    }

    public ArrayList<Integer> getIntList(String key) {
        return readIntList(key);
    }

    public void setSatellitesImported(Set<String> importedSatellites) {
        prefs.edit().putStringSet("PREFS_SATELLITES_IMPORTED", importedSatellites).apply();
    }

    public Set<String> getSatellitesImported() {
        // A missing key yields a new empty set.
        return prefs.getStringSet("PREFS_SATELLITES_IMPORTED", new HashSet<String>());
    }

    public void setSatelliteTheme(int idx, String bundle) {
        String key = "PREFS_SATELLITES_THEME_" + idx;
        prefs.edit().putString(key, bundle).apply();
    }

    public String getSatelliteTheme(int idx) {
        String key = "PREFS_SATELLITES_THEME_" + idx;
        String bundle = prefs.getString(key, "");
        // An empty stored value and a missing key both come back as null. For example, idx 2 reads
        // key "PREFS_SATELLITES_THEME_2".
        return TextUtils.isEmpty(bundle) ? null : bundle;
    }


    public void putIntList(String key, ArrayList<Integer> intList) {
        checkNotNull(key);
        // Encode the list as a string joined by the delimiter, e.g. [0, 45, 3] -> "0\u201a\u2017\u201a45\u201a\u2017\u201a3"
        String delimiter = "\u201a\u2017\u201a";

        // A null intList throws NullPointerException here; TextUtils.join then writes each Integer
        // through toString.
        final Integer[] array = intList.toArray(new Integer[intList.size()]);
        prefs.edit().putString(key, TextUtils.join(delimiter, array)).apply();
    }

    public ArrayList<Integer> readIntList(String key) {
        String delimiter = "\u201a\u2017\u201a";
        // Splitting an empty or missing value gives an empty array, so an unknown key returns an
        // empty list. Each piece is parsed with Integer.parseInt, which throws
        // NumberFormatException on a non-numeric piece.
        final String[] archivedArray = TextUtils
                .split(prefs.getString(key, ""), delimiter);

        final List<String> archivedList = new ArrayList<>(Arrays.asList(archivedArray));

        ArrayList<Integer> result = new ArrayList<>();

        for (String val : archivedList) {
            result.add(Integer.parseInt(val));
        }

        return result;

    }

    /**
     * Rejects a null key before putIntList writes anything, by throwing NullPointerException.
     */
    public void checkNotNull(String reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }
}
