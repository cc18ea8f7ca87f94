/*
 * Drives the settings app under Robolectric from a launcher-style start through
 * TestSupport.startMain. The tests check drawer navigation and the setup steps as the keyboard is
 * enabled and chosen through faked input-method state and broadcasts. They also cover the themes,
 * languages and settings screens, the companion DPI broadcasts and the invisible helper
 * activities. Singletons are reset before each test. Each started controller is recorded in the
 * started list and stopped afterwards, and a theme changed by a test is put back through
 * themeBefore. TestSupport.settle is called after each action so that posted work has run before
 * views are read.
 */
package com.brivirel.emojikeypad.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.themes.ThemesFragment;
import com.brivirel.emojikeypad.activity.help.AppInviteActivity;
import com.brivirel.emojikeypad.activity.help.GPlusActivity;
import com.brivirel.emojikeypad.activity.help.HelpFragment;
import com.brivirel.emojikeypad.activity.langauges.LanguagesFragment;
import com.brivirel.emojikeypad.activity.settings.SeekBarPreference;
import com.brivirel.emojikeypad.activity.settings.SettingsFragment;
import com.brivirel.emojikeypad.activity.setup.SetupFragment;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.AppSettings;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.Language;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.theming.ThemeChangedEvent;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.KeyboardService;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.brivirel.emojikeypad.activity.TestSupport.click;
import static com.brivirel.emojikeypad.activity.TestSupport.row;
import static com.brivirel.emojikeypad.activity.TestSupport.settle;
import static com.brivirel.emojikeypad.activity.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings app driven from its launcher start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used for system services, broadcasts, preferences and the
     * package manager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller a test starts is added here, so tearDown can stop it, including the help
     * activities started directly.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private MainActivity activity;
    /**
     * Stays -1 unless the themes test records the current theme id, so only that test restores a
     * theme in tearDown.
     */
    private int themeBefore = -1;

    @Before
    public void setUp() {
        // Resets the app's singletons so preferences and managers loaded by an earlier test do not
        // carry over.
        TestSupport.resetSingletons();
        // Clicking help fetches the page: a closed loopback port makes it fall back at once.
        ReflectionHelpers.setStaticField(HelpFragment.class, "helpUrl", "http://127.0.0.1:9/help_");
    }

    @After
    public void tearDown() {
        // Stops each recorded controller, including ones whose activity is already finishing.
        for (ActivityController<?> controller : started) {
            TestSupport.stop(controller);
        }
        if (themeBefore != -1) {
            // The false argument is passed as given to selectTheme when restoring the theme
            // recorded before the test.
            ThemeManager.selectTheme(themeBefore, false);
        }
    }

    /**
     * Each call starts a new MainActivity and replaces the activity field, so later helpers always
     * act on the most recent launch.
     */
    private MainActivity launch() {
        ActivityController<MainActivity> controller = TestSupport.startMain(null);
        started.add(controller);
        return activity = controller.get();
    }

    private boolean drawerOpen() {
        // The drawer slides on as its views are drawn.
        View decor = activity.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap of its own size, then settles so the drawer's
        // state is read after that pass.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
        return ((CustomDrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Back with an entry on the back stack. Robolectric's Activity.onBackPressed only finishes, so
     * the entry is popped as the framework's onBackPressed does.
     */
    private void back() {
        // The pop is asserted, so calling back with an empty back stack fails the test instead of
        // passing silently.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        settle();
    }

    private CharSequence text(int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    @Test
    public void drawerOpensEachScreenSharesRatesAndBackOpensDrawerThenLeaves() {
        launch();
        assertTrue(shown(activity) instanceof SetupFragment);
        assertTrue(drawerOpen());

        // Each row holds a drawer item id, the fragment class it should show and the string
        // expected as the toolbar title.
        Object[][] items = {
                {R.id.tv_themes, ThemesFragment.class, R.string.themes},
                {R.id.tv_languages, LanguagesFragment.class, R.string.languages},
                {R.id.tv_settings, SettingsFragment.class, R.string.settings},
                {R.id.tv_help, HelpFragment.class, R.string.help},
                {R.id.tv_setup, SetupFragment.class, R.string.use_emoji_keypad}};
        for (Object[] item : items) {
            click(activity, (Integer) item[0]);
            assertEquals(item[1], shown(activity).getClass());
            assertEquals(activity.getString((Integer) item[2]), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            // Choosing an item must also close the drawer.
            assertFalse(drawerOpen());
        }
        // The loop ends on setup, so only its drawer item stays selected.
        assertTrue(activity.findViewById(R.id.tv_setup).isSelected());
        assertFalse(activity.findViewById(R.id.tv_themes).isSelected());

        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.tv_share);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
        click(activity, R.id.tv_rate);
        // The rate item opens a market details URI for the app's package.
        assertEquals("market://details?id=com.brivirel.emojikeypad", shadow.getNextStartedActivity().getDataString());

        // With the drawer closed and no back stack, the first back reopens the drawer instead of
        // leaving.
        activity.onBackPressed();
        settle();
        assertTrue(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // The second back, with the drawer open, finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupFollowsTheKeyboardStateAndEndsInThemesOrLanguages() {
        launch();
        View button = activity.findViewById(R.id.btn_setup);
        assertEquals(activity.getString(R.string.setup_step1_1), text(R.id.tv_instruction1));
        click(button);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        // The settings screen is started for a result with request code 111.
        assertEquals(111, settings.requestCode);

        // The user enables the keyboard in the system settings.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fakes the system state in which KeyboardService is enabled; the broadcast is what makes
        // the setup screen read it again.
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), KeyboardService.class.getName(), "Emoji Keypad", null)));
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        settle();
        assertEquals(activity.getString(R.string.setup_step2_1), text(R.id.tv_instruction1));
        // Its instruction line does nothing before the last step.
        click(activity, R.id.tv_instruction2);
        assertTrue(shown(activity) instanceof SetupFragment);

        // ... and picks it as the default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.keyboard.KeyboardService");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        settle();
        assertEquals(activity.getString(R.string.setup_step3_1), text(R.id.tv_instruction1));
        // On the done step the main button turns into the theme action.
        assertEquals(activity.getString(R.string.set_emoji_theme), text(R.id.btn_setup));

        // Ending one: set a theme; back returns to the done step.
        click(button);
        assertTrue(shown(activity) instanceof ThemesFragment);
        assertTrue(activity.findViewById(R.id.tv_themes).isSelected());
        // Themes is reached on a back-stack entry, which is why back() can return to the done
        // step.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        back();
        assertTrue(shown(activity) instanceof SetupFragment);
        assertEquals(activity.getString(R.string.setup_step3_1), text(R.id.tv_instruction1));

        // Ending two: complete, on to the languages.
        click(activity, R.id.tv_instruction2);
        assertTrue(shown(activity) instanceof LanguagesFragment);
    }

    @Test
    public void setupStartsAtTheDoneStepWhenReadyAndStepsBackWithTheKeyboard() {
        // Both the enabled list and the default input method are set before launch, so setup must
        // read them when it starts.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(app.getPackageName(), KeyboardService.class.getName(), "Emoji Keypad", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/.keyboard.KeyboardService");
        launch();
        // Setup is the first screen even with the keyboard ready, and shows the done step at once.
        assertEquals(activity.getString(R.string.setup_step3_1), text(R.id.tv_instruction1));

        // The keyboard is switched away from: setup steps back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other.ime/.Ime");
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        settle();
        assertEquals(activity.getString(R.string.setup_step2_1), text(R.id.tv_instruction1));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.<InputMethodInfo>emptyList());
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        settle();
        assertEquals(activity.getString(R.string.setup_step1_1), text(R.id.tv_instruction1));
    }

    @Test
    public void themesScreenListsEveryThemeAndAppliesTheChosenOne() {
        launch();
        click(activity, R.id.tv_themes);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_themes);
        List<Integer> ids = new ArrayList<>(ThemeManager.getThemeIds());
        assertEquals(ids.size(), list.getAdapter().getItemCount());

        int current = themeBefore = ThemeManager.getCurrentTheme().id;
        // Picks a row whose theme is not the current one, so the click is a real change; this
        // relies on there being at least two themes.
        int position = ids.get(0) == current ? 1 : 0;
        final List<ThemeChangedEvent> events = new ArrayList<>();
        // An anonymous bus subscriber counts ThemeChangedEvent posts. It is unregistered in
        // finally so it cannot outlive the test.
        Object keyboard = new Object() {
            @Subscribe
            public void on(ThemeChangedEvent event) {
                events.add(event);
            }
        };
        BusHelper.register(keyboard);
        try {
            click(row(list, position));
        } finally {
            BusHelper.unregister(keyboard);
        }
        // Exactly one event is expected, and the new id must be stored in AppSettings.
        assertEquals(1, events.size());
        assertEquals(ids.get(position), Integer.valueOf(AppSettings.getThemeId()));
        assertEquals(View.VISIBLE, row(list, position).findViewById(R.id.iv_theme_selected).getVisibility());
        int other = position == 0 ? 1 : 0;
        // Only the chosen row shows the selected mark; the other row's mark is GONE.
        assertEquals(View.GONE, row(list, other).findViewById(R.id.iv_theme_selected).getVisibility());
    }

    @Test
    public void languagesAreSwitchedOnAndOffKeepingTheLastOneAndSaved() {
        launch();
        click(activity, R.id.tv_languages);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_languages);
        // There is one row per Language value, and row positions are taken as ordinals.
        assertEquals(Language.values().length, list.getAdapter().getItemCount());
        int en = Language.en.ordinal();
        int fr = Language.fr.ordinal();
        assertTrue(LanguagesManager.isLanguageEnabled(Language.en));
        assertFalse(LanguagesManager.isLanguageEnabled(Language.fr));

        // Enabling fr and then disabling en leaves fr as the only enabled language.
        click(row(list, fr));
        click(row(list, en));
        // fr is now the only one: switching it off is refused.
        click(row(list, fr));
        assertTrue(((SwitchCompat) row(list, fr).findViewById(R.id.switch_language)).isChecked());
        // A row shown for fr, recycled onto en as the list scrolls, shows en off and changes nothing.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates a holder with view type 0 and binds it to fr and then to en, as recycling would.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, fr);
        adapter.bindViewHolder(holder, en);
        assertFalse(((SwitchCompat) holder.itemView.findViewById(R.id.switch_language)).isChecked());
        // Rebinding the holder must not write en's switch state back.
        assertFalse(LanguagesManager.isLanguageEnabled(Language.en));

        // Reloading from storage shows that fr alone was saved.
        LanguagesManager.loadFromPersistentStorage();
        assertTrue(LanguagesManager.isLanguageEnabled(Language.fr));
        assertFalse(LanguagesManager.isLanguageEnabled(Language.en));
        assertEquals(1, LanguagesManager.getEnabledLanguagesCount());
    }

    @Test
    public void settingsShowTheSeekBarSummariesAndEachDialogChangesItsValue() {
        launch();
        click(activity, R.id.tv_settings);
        SettingsFragment settings = (SettingsFragment) shown(activity);
        assertNotNull(settings.findPreference(AppSettings.themeKey));
        // The vibration length is enabled once vibration is ticked.
        settings.findPreference(AppSettings.vibroKey).performClick(settings.getPreferenceScreen());
        // key, summary and progress of the default, progress set in the dialog, summary and stored value after OK
        Object[][] cases = {
                {AppSettings.soundVolumeKey, "50 %", 50, 80, "80 %", 80},
                {AppSettings.vibroDurationKey, "25 ms", 25, 40, "40 ms", 40},
                // 500 on 100..1000 is progress 44; progress 100 is 1000 ms.
                {AppSettings.longPressDelayKey, "0.5 s", 44, 100, "1 s", 1000},
        };
        // For each preference, the test checks the summary, opens its dialog, checks the starting
        // progress, moves the bar, confirms with OK and reads the stored int.
        for (Object[] c : cases) {
            SeekBarPreference preference = (SeekBarPreference) settings.findPreference((String) c[0]);
            assertEquals(c[1], preference.getSummary().toString());
            preference.performClick(settings.getPreferenceScreen());
            settle();
            AlertDialog dialog = (AlertDialog) preference.getDialog();
            SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seek_bar);
            TextView value = (TextView) dialog.findViewById(R.id.tv_value);
            assertEquals(c[2], seekBar.getProgress());
            assertEquals(c[1], value.getText().toString());
            seekBar.setProgress((Integer) c[3]);
            assertEquals(c[4], value.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(c[4], preference.getSummary().toString());
            // The stored int is read with a default of 0, so a value that was never saved fails
            // the check.
            assertEquals(c[5], PreferenceManager.getDefaultSharedPreferences(app).getInt((String) c[0], 0));
        }
    }

    @Test
    public void resumeSendsTheDpiToEachInstalledCompanionThatNeedsIt() {
        // Canada has no saved version, while Russia's saved version 2 matches its installed
        // versionCode 2. Only Canada is expected to receive the DPI broadcast.
        install("com.brivirel.emojikeypad.canada", 3);
        install("com.brivirel.emojikeypad.russia", 2);
        AppPreferences.getInstance().saveInt("com.brivirel.emojikeypad.russia_VERSION", 2);

        launch();
        List<String> reached = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only broadcasts whose action starts with the app's package prefix are counted, since
            // other broadcasts sent during launch are ignored.
            if (intent.getAction() != null && intent.getAction().startsWith("com.brivirel.emojikeypad.")) {
                reached.add(intent.getAction());
                assertEquals(activity.getString(R.string.dpi), intent.getStringExtra("DPI"));
                // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach companion packages that
                // have never been started.
                assertTrue((intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
            }
        }
        assertEquals(Collections.singletonList("com.brivirel.emojikeypad.canada"), reached);
    }

    /**
     * Builds a minimal PackageInfo with its own ApplicationInfo and registers it through the
     * package manager shadow.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void stripsInvisibleActivitiesShareTheAppAndMarkThePlusOne() {
        // The invisible flag extra is set, and the test expects the activity to finish at once
        // after starting a chooser.
        Intent invite = new Intent(app, AppInviteActivity.class).putExtra("com.brivirel.emojikeypad.INVISIBLE_ACTIVITY_FLAG", true);
        ActivityController<AppInviteActivity> inviteController = Robolectric.buildActivity(AppInviteActivity.class, invite).setup();
        started.add(inviteController);
        assertTrue(inviteController.get().isFinishing());
        Intent chooser = shadowOf(inviteController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent carrying the same share text the drawer's share
        // item uses.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        Intent plusOne = new Intent(app, GPlusActivity.class).putExtra("com.brivirel.emojikeypad.INVISIBLE_ACTIVITY_FLAG", true);
        ActivityController<GPlusActivity> plusController = Robolectric.buildActivity(GPlusActivity.class, plusOne).setup();
        started.add(plusController);
        assertTrue(plusController.get().isFinishing());
        // The settings app resumed right behind it leaves too; 1500 ms later it stays.
        assertTrue(launch().isFinishing());
        // Moves the stored timestamp 1500 ms into the past before the next launch.
        AppPreferences.getInstance().setGPlusTimestamp(System.currentTimeMillis() - 1500);
        assertFalse(launch().isFinishing());
    }
}
