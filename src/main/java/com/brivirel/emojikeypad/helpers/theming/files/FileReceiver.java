/*
 * Imports themes and their asset files sent by another app as a broadcast: the intent carries the
 * sender's package in the PACKAGE extra, theme JSON strings in THEMES, and asset files as content
 * URIs in its clip data. onReceive first records the theme ids per sender package, each theme's
 * JSON and the sender's version in AppPreferences. It then copies each clip URI into the app's
 * private files directory and finally asks ThemeManager to check the imported themes again.
 * copyUriToFile names each file after a URI path segment and skips any name whose canonical path
 * leaves the files directory.
 */
package com.brivirel.emojikeypad.helpers.theming.files;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.theming.ImportedTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;

import logging.debug.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Broadcast receiver that handles files and save them where assets names required
 *
 */
public class FileReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.d("### receives ");
        Log.e("###sat", "receives ");
        AppPreferences prefs = AppPreferences.getInstance();
        ClipData uriClip = intent.getClipData();
        String packageName = intent.getExtras().getString("PACKAGE");
        // Works on a new set that is written back with setSatellitesImported below; a package that
        // is already recorded stays a single entry.
        Set<String> satelliteAppsSet = new HashSet<>(prefs.getSatellitesImported());
        satelliteAppsSet.add(packageName);
        ArrayList<String> themesList = intent.getExtras().getStringArrayList("THEMES");
        // Without THEMES nothing is saved and no file is copied.
        if (themesList == null) {
            DebugLog.w("WTF?! no THEMES found at intent!");
            return;
        }
        // Ids already stored for this package are kept, and new ones are appended after them.
        ArrayList<Integer> themeIds = prefs.getIntList(packageName);
        ArrayList<ImportedTheme> importedThemes = new ArrayList<>();
        for (String themeJson : themesList) {
            ImportedTheme theme = ImportedTheme.unpackThemeFromGson(themeJson);
            if (theme != null) {
                // A theme sent again, e.g. after an update of the companion app, keeps its one entry.
                if (!themeIds.contains(theme.id)) {
                    themeIds.add(theme.id);
                }
                importedThemes.add(theme);
                prefs.setSatelliteTheme(theme.id, themeJson);
            }
        }
        prefs.saveIntList(packageName, themeIds);
        prefs.setSatellitesImported(satelliteAppsSet);
        // The sender's version code is kept under its package name followed by _VERSION.
        prefs.saveInt(packageName + "_VERSION", DeviceUtils.getPackageVersionCode(packageName, context));
        // Runs after the preferences are written, so the theme records exist even when a copy
        // fails; an IOException in one copy is caught inside copyUriToFile and the loop goes on.
        for (int i = 0; i < uriClip.getItemCount(); i++) {
            Uri uri = uriClip.getItemAt(i).getUri();
            String fileName = getFileName(uri);
            copyUriToFile(context, uri, fileName);
        }
        DebugLog.i("###sat");
        DebugLog.d("Import done!");
        // Called only after every file copy has been attempted.
        ThemeManager.checkImportedThemes();

    }

    private String getFileName(Uri uri) {
        return uri.getPathSegments().get(2);
    }

    private void copyUriToFile(Context context, Uri uri, String fileName) {
        DebugLog.d("### uri: " + uri);
        try {
            File filesDir = context.getFilesDir();
            File target = new File(filesDir, fileName);
            if (!isInsideDirectory(filesDir, target)) {
                DebugLog.w("Skipping file outside files dir: " + fileName);
                return;
            }
            StreamUtils.copy(context.getContentResolver().openInputStream(uri), target);
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The trailing separator keeps a sibling such as files2 from matching the prefix files,
        // and it rejects the directory itself. With files at /d/files, the name ../prefs/x
        // resolves to /d/prefs/x and is skipped.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
