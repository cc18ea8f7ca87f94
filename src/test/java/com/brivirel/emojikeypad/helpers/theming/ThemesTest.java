/*
 * Tests the static theme registry in ThemeManager, the ImportedTheme JSON format and the colour
 * and asset helpers in ThemeDrawables. The first test sends the app a broadcast as a companion
 * package would, with theme JSON strings and preview files attached as clip data. It then checks
 * the copied file, the recorded source package and the themes screen, whose list grows by one row
 * that applies the theme. Other tests seed AppPreferences directly and call checkImportedThemes,
 * or exercise the fallback chain of selectTheme and getCurrentTheme. Because the registry is
 * static, setUp records the current theme and tearDown trims the registry and reselects that
 * theme.
 */
package com.brivirel.emojikeypad.helpers.theming;

import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.theming.representations.ColorStateRepresentation;
import com.brivirel.emojikeypad.keyboard.service_events.OnThemesListChanged;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme import from a companion app, and the theme rules it and the themes screen rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * The package named in the broadcast, also the prefix of the content authority that the
     * preview files are served from.
     */
    private static final String COMPANION = "com.brivirel.emojikeypad.canada";
    private final Application app = RuntimeEnvironment.getApplication();
    private int themeBefore;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // Read after resetSingletons so it reflects this test's preferences rather than an earlier
        // test's.
        themeBefore = ThemeManager.getCurrentTheme().id;
    }

    /**
     * retainAll keeps only the twelve listed ids, so ids such as 100 and 101 added by these tests
     * are removed before the next test.
     */
    @After
    public void tearDown() {
        // The registry outlives the test: drop what it imported and put the theme back.
        ThemeManager.getThemeIds().retainAll(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 13, 14));
        // Reselects the theme that was current when the test began.
        ThemeManager.selectTheme(themeBefore, true);
    }

    /**
     * Builds the smallest theme JSON the tests need; theme(100, 1) gives
     * {"id":100,"satelliteVersion":1,"previewImage":"preview_100.jpg","isKeyBoardDark":true,"shiftIcon":5}.
     */
    private static String theme(int id, int satelliteVersion) {
        return "{\"id\":" + id + ",\"satelliteVersion\":" + satelliteVersion
                + ",\"previewImage\":\"preview_" + id + ".jpg\",\"isKeyBoardDark\":true,\"shiftIcon\":5}";
    }

    @Test
    public void companionBroadcastImportsAThemeThatTheThemesScreenShowsAndApplies() throws Exception {
        // The OPEN_THEMES extra makes MainActivity open on the themes screen, whose list rv_themes
        // is read below.
        ActivityController<MainActivity> controller = TestSupport.startMain(
                new Intent().putExtra("EXTRA", TestSupport.OPEN_THEMES));
        try {
            RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_themes);
            int before = list.getAdapter().getItemCount();

            Uri preview = Uri.parse("content://" + COMPANION + ".files/files/themes/preview_100.jpg");
            // The %2F escapes decode to "/", so this file's last path segment reads
            // "../../escaped.jpg"; the assertion below checks that nothing lands two folders above
            // filesDir.
            Uri escaping = Uri.parse("content://" + COMPANION + ".files/files/themes/..%2F..%2Fescaped.jpg");
            shadowOf(app.getContentResolver()).registerInputStream(preview,
                    new ByteArrayInputStream("image".getBytes(StandardCharsets.UTF_8)));
            shadowOf(app.getContentResolver()).registerInputStream(escaping,
                    new ByteArrayInputStream("image".getBytes(StandardCharsets.UTF_8)));
            ClipData files = ClipData.newRawUri("themes", preview);
            files.addItem(new ClipData.Item(escaping));
            // The action is the app's own package name, and only the first THEMES entry is valid
            // JSON, so the import must skip the bad entry and still keep theme 100.
            Intent broadcast = new Intent(app.getPackageName())
                    .putExtra("PACKAGE", COMPANION)
                    .putStringArrayListExtra("THEMES", new ArrayList<>(Arrays.asList(theme(100, 1), "not a theme")));
            broadcast.setClipData(files);
            app.sendBroadcast(broadcast);
            TestSupport.settle();

            // The preview is copied into filesDir under its plain file name, with the bytes
            // registered above.
            assertEquals("image", new String(Files.readAllBytes(new File(app.getFilesDir(), "preview_100.jpg").toPath()), StandardCharsets.UTF_8));
            assertFalse(new File(app.getFilesDir().getParentFile().getParentFile(), "escaped.jpg").exists());
            assertEquals(Collections.singleton(COMPANION), AppPreferences.getInstance().getSatellitesImported());
            // Exactly one row is added, for theme 100; the invalid entry adds none.
            assertEquals(before + 1, list.getAdapter().getItemCount());

            // The new theme is the row at index before, the list's last, and clicking it makes
            // theme 100 current.
            TestSupport.click(TestSupport.row(list, before));
            assertEquals(100, ThemeManager.getCurrentTheme().id);
            assertTrue(ThemeManager.getCurrentTheme() instanceof ImportedTheme);
        } finally {
            TestSupport.stop(controller);
        }
    }

    @Test
    public void importedThemesJoinTheRegistryOnlyWhenValidAndNeverOverABuiltIn() {
        AppPreferences prefs = AppPreferences.getInstance();
        // Seeds the preferences as if the companion had already been imported: its list of theme
        // ids and the JSON stored for each id.
        prefs.setSatellitesImported(new HashSet<>(Collections.singletonList(COMPANION)));
        // Id 3 clashes with a theme already in the registry, 101 is valid with satelliteVersion 1,
        // 102 has satelliteVersion 2 and 103 is malformed JSON.
        prefs.saveIntList(COMPANION, new ArrayList<>(Arrays.asList(3, 101, 102, 103)));
        prefs.setSatelliteTheme(3, theme(3, 1));
        prefs.setSatelliteTheme(101, theme(101, 1));
        prefs.setSatelliteTheme(102, theme(102, 2));
        prefs.setSatelliteTheme(103, "{broken");
        CommonTheme builtIn = ThemeManager.getTheme(3);
        final int[] changes = {0};
        // A subscriber on the Otto bus counts OnThemesListChanged posts while checkImportedThemes
        // runs.
        Object screen = new Object() {
            @Subscribe
            public void on(OnThemesListChanged event) {
                changes[0]++;
            }
        };
        BusHelper.register(screen);
        try {
            ThemeManager.checkImportedThemes();
        } finally {
            BusHelper.unregister(screen);
        }
        // One change event is posted for the whole check, not one for each theme added.
        assertEquals(1, changes[0]);
        assertSame(builtIn, ThemeManager.getTheme(3));
        assertTrue(ThemeManager.getTheme(101) instanceof ImportedTheme);
        // With the same JSON apart from satelliteVersion, 102 (version 2) is rejected while 101
        // (version 1) is accepted.
        assertNull(ThemeManager.getTheme(102));
        assertNull(ThemeManager.getTheme(103));
    }

    @Test
    public void anUnknownThemeFallsBackToTheStoredOneThenToThirteen() {
        // Makes 4 the current theme and stores it.
        ThemeManager.selectTheme(4, true);
        // The unknown id 999 leaves the current theme at 4 but is still written to settings, as
        // the next two asserts show.
        ThemeManager.selectTheme(999, false);
        assertEquals(4, ThemeManager.getCurrentTheme().id);
        assertEquals(999, AppSettings.getThemeId());

        // Clearing the cached theme makes getCurrentTheme resolve again from settings; the stored
        // 999 is unknown, so it falls back to 13.
        ThemeManager.currentTheme = null;
        assertEquals(13, ThemeManager.getCurrentTheme().id);
    }

    @Test
    public void importedColorsShowPressedAndCheckedAndAMissingAssetReachesTheCrashReport() {
        // The three arguments become the normal, checked and pressed colours, as the asserts show;
        // an empty state array matches only the default entry, giving 1.
        ColorStateList colors = ThemeDrawables.createColorStateList(new ColorStateRepresentation(1, 2, 3));
        assertEquals(1, colors.getColorForState(new int[0], 0));
        assertEquals(2, colors.getColorForState(ThemeDrawables.stateChecked, 0));
        assertEquals(3, colors.getColorForState(ThemeDrawables.statePressed, 0));

        // A missing asset gives null rather than an exception, and the failure is logged under the
        // CrashReport tag as an "[ERROR] " line naming NinePatch.
        assertNull(ThemeDrawables.loadNinePatch("missing_key_background.9.png"));
        StringBuilder report = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReport")) {
            report.append(item.msg).append('\n');
        }
        // The joined log is passed as the failure message, so a mismatch shows what was actually
        // logged.
        assertTrue(report.toString(), report.indexOf("[ERROR] ") >= 0 && report.indexOf("NinePatch") >= 0);
    }

    @Test
    public void unpackingRebuildsIconsFromTheDarkFlagsAndRejectsWhatIsNoTheme() {
        // With isKeyBoardDark true the shift and micro icons are the dark ones but backspace on
        // the emoji panel is the light one; the JSON's shiftIcon of 5 is replaced by the resource
        // id.
        ImportedTheme theme = ImportedTheme.unpackThemeFromGson(theme(100, 1));
        assertEquals(100, theme.id);
        assertEquals("preview_100.jpg", theme.getPreviewImage());
        assertEquals(R.drawable.ic_dark_shift, theme.shiftIcon);
        assertEquals(R.drawable.ic_dark_micro, theme.microIcon);
        assertEquals(R.drawable.ic_light_backspace, theme.backspaceIconOnEmoji);

        // Null, empty and malformed input each give null instead of throwing.
        assertNull(ImportedTheme.unpackThemeFromGson(null));
        assertNull(ImportedTheme.unpackThemeFromGson(""));
        assertNull(ImportedTheme.unpackThemeFromGson("{broken"));
    }
}
