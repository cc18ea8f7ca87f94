/*
 * Main settings screen, where a drawer menu of text tabs swaps fragments into one container. Setup
 * opens first on a fresh start, and again whenever the keyboard is not both enabled and default. A
 * launch intent whose EXTRA asks for themes jumps straight to the themes list. Otto bus events
 * from setup screens open languages or themes on top of the back stack, and theme list changes
 * refresh an open themes fragment. Lifecycle callbacks drive the analytics sessions and, on each
 * resume, send broadcasts to companion packages that need updating.
 */
package com.brivirel.emojikeypad.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.brivirel.appmessages.AppMessages;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.SupportedApps;
import com.brivirel.emojikeypad.activity.help.HelpFragment;
import com.brivirel.emojikeypad.activity.langauges.LanguagesFragment;
import com.brivirel.emojikeypad.activity.settings.SettingsFragment;
import com.brivirel.emojikeypad.activity.setup.CompleteSetupAction;
import com.brivirel.emojikeypad.activity.setup.SetupFragment;
import com.brivirel.emojikeypad.activity.setup.ThemeSetupAction;
import com.brivirel.emojikeypad.activity.themes.ThemesFragment;
import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.DeviceUtils;
import com.brivirel.emojikeypad.helpers.FacebookHelper;
import com.brivirel.emojikeypad.helpers.FlurryHelper;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;
import com.brivirel.emojikeypad.keyboard.service_events.OnThemesListChanged;
import com.brivirel.emojikeypad.keyboard.view.suggestions.SuggestionsController;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class MainActivity extends Activity {
    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.drawer_layout) CustomDrawerLayout drawerLayout;
    @InjectView(R.id.tv_setup) TextView tvSetup;
    @InjectView(R.id.tv_themes) TextView tvThemes;
    @InjectView(R.id.tv_languages) TextView tvLanguages;
    @InjectView(R.id.tv_settings) TextView tvSettings;
    @InjectView(R.id.tv_debug) TextView debugButton;
    /**
     * Makes the Adjust event fire once per activity instance, on its first resume.
     */
    private boolean tracked;
    /**
     * True while themes were opened through the intent extra; it stops onBackPressed from opening
     * the drawer, and any drawer item click resets it.
     */
    private boolean themesOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_acitvity);
        ButterKnife.inject(this);
        setupToolbar();

        // Runs only on a fresh creation, not one restored after recreation, and not for a themes
        // launch.
        if (savedInstanceState == null && !hasThemesExtra()) {
            showFragment(SetupFragment.class, tvSetup);
            openDrawer();
        }
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    private void broadcastSatellites() {
        Log.e("###sat", "checkSatellites ");

        String dpi = getApplicationContext().getResources().getString(R.string.dpi);

        for (String packageName : SupportedApps.packageNames) {
            // Each listed package that DeviceUtils reports as needing an update gets an implicit
            // broadcast whose action is its package name and whose DPI extra carries the density
            // resource string.
            if (DeviceUtils.isPackageUpdateNeeded(packageName, getApplicationContext())) {
                Intent toIntent = new Intent();
                toIntent.putExtra("DPI", dpi);
                // Lets the broadcast reach receivers in packages that are installed but stopped,
                // which are excluded by default.
                toIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                Timber.d("###Копать-колотить! Это ж " + packageName + "! Шлём " + dpi + "!");
                toIntent.setAction(packageName);
                this.sendBroadcast(toIntent);

            } else {
                Timber.d("### Скипаем! ");
            }
        }

        ThemeManager.checkImportedThemes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusHelper.register(this);
        FlurryAgent.onStartSession(this);
        // Shows setup again on every start while the keyboard is not both enabled and default,
        // unless setup is already shown or themes were requested.
        if ((!InputMethodUtils.isKeyboardEnabled() || !InputMethodUtils.isKeyboardDefault()) &&
                getFragmentManager().findFragmentByTag(SetupFragment.class.getName()) == null &&
                !hasThemesExtra()) {
            showFragment(SetupFragment.class, tvSetup);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppMessages.onResume(this);

        Adjust.onResume();
        FacebookHelper.activateAppOnce(getApplicationContext());

        if (!tracked) {
            tracked = true;
            AdjustEvent event = new AdjustEvent("102wxl");
            Adjust.trackEvent(event);
        }

        // showThemes clears the extra, so this fires only on the first resume after a themes
        // launch.
        if (hasThemesExtra()) {
            showThemes();
        }

        final long curTimestamp = System.currentTimeMillis();
        final long gPlusTS = AppPreferences.getInstance().getGPlusTimestamp();
        // Closes the activity if the gPlus timestamp stored in AppPreferences is less than 1500 ms
        // old.
        if (curTimestamp - gPlusTS < 1500) {
            finish();
        }

        // Runs on every resume, so the update broadcasts repeat each time the screen comes back.
        broadcastSatellites();
    }

    private void showThemes() {
        themesOpened = true;
        // A null name with the inclusive flag pops the whole back stack, so themes replace the
        // container as the root with no entries beneath.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        selectTab(tvThemes);
        getFragmentManager().beginTransaction()
                            .replace(R.id.fl_container, new ThemesFragment(), ThemesFragment.class.getName())
                            .commit();
        closeDrawers();
        // Blanks the extra so that hasThemesExtra turns false and later resumes or starts behave
        // like a normal launch.
        getIntent().putExtra("EXTRA", "");
    }

    @Subscribe
    public void onThemesListDataSetChanged(OnThemesListChanged event) {
        // Any NullPointerException while looking up or refreshing the themes fragment is printed
        // and ignored.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                // Tagged with the plain class name, whether opened from the drawer or from setup.
                final Fragment themesFragment = fragmentManager.findFragmentByTag(ThemesFragment.class.getName());
                if (themesFragment != null) {
                    ((ThemesFragment) themesFragment).refreshThemes();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the launch intent's EXTRA string equals the widget open-themes action.
     */
    private boolean hasThemesExtra() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            final String action = extras.getString("EXTRA");
            if (action != null && action.equals("com.brivirel.emojikeypad.WIDGET.OPEN_THEMES")) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        AppMessages.onPause(this);
        Adjust.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        BusHelper.unregister(this);
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Subscribe
    public void onOpenLanguagesListEvent(CompleteSetupAction action) {
        selectTab(tvLanguages);
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new LanguagesFragment(), LanguagesFragment.class.getName() + "2")
                .addToBackStack(null)
                .commit();
    }

    @Subscribe
    public void onOpenThemesListEvent(ThemeSetupAction action) {
        // Unlike showThemes, this keeps the back stack and adds an entry, so Back returns to the
        // previous screen.
        selectTab(tvThemes);
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new ThemesFragment(), ThemesFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    @OnClick({R.id.tv_setup, R.id.tv_languages, R.id.tv_themes, R.id.tv_settings, R.id.tv_help})
    void onOpenFragmentItemClick(View view) {
        // Any drawer item ends the widget themes mode for onBackPressed.
        themesOpened = false;
        closeDrawers();

        TextView textView = (TextView) view;
        Class<? extends Fragment> fragmentClass;
        String eventName;
        switch (view.getId()) {
            case R.id.tv_setup:
                fragmentClass = SetupFragment.class;
                eventName = "setup";
                break;
            case R.id.tv_themes:
                fragmentClass = ThemesFragment.class;
                eventName = "themes";
                break;
            case R.id.tv_languages:
                fragmentClass = LanguagesFragment.class;
                eventName = "languages";
                break;
            case R.id.tv_settings:
                fragmentClass = SettingsFragment.class;
                eventName = "settings";
                break;
            case R.id.tv_help:
                fragmentClass = HelpFragment.class;
                eventName = "help";
                break;
            default:
                throw new IllegalArgumentException();
        }
        FlurryHelper.logMenuUsed(eventName);
        showFragment(fragmentClass, textView);
    }

    private void showFragment(Class<? extends Fragment> fragmentClass, TextView activeTab) {
        selectTab(activeTab);
        // A null name with flags 0 pops only the top back stack entry, and the new fragment then
        // replaces the container without adding an entry.
        getFragmentManager().popBackStack(null, 0);
        // newInstance needs a public no-argument constructor on each fragment class; reflection
        // failures are rethrown unchecked.
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fragmentClass.newInstance(), fragmentClass.getName())
                    .commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }


    }

    @OnClick(R.id.tv_share)
    void onShareClick() {
        closeDrawers();

        // Builds an implicit text/plain send intent, letting the user pick any app that accepts
        // shared text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.setType("text/plain");
        startActivity(intent);

        FlurryHelper.logMenuUsed("share_app");
    }

    @OnClick(R.id.tv_rate)
    void onRateClick() {
        closeDrawers();
        SuggestionsController.rateApp(this, false);
    }

    @Override
    public void onBackPressed() {
        HelpFragment helpFragment = (HelpFragment) getFragmentManager().findFragmentByTag(HelpFragment.class.getName());
        // HelpFragment first gets to handle Back through goBackIfPossible. If it declines or is
        // absent, an empty back stack with the drawer closed opens the drawer instead of leaving,
        // unless themes came from the widget.
        if (helpFragment == null || !helpFragment.goBackIfPossible()) {
            if (getFragmentManager().getBackStackEntryCount() == 0 && !isDrawerOpen() && !themesOpened) {
                openDrawer();
            } else {
                // Pops the top back stack entry, or finishes the activity when none remain,
                // including while the drawer is open.
                super.onBackPressed();
            }
        }
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    private void closeDrawers() {
        drawerLayout.closeDrawers();
    }

    private boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private void selectTab(TextView tabToSelect) {
        // The help tab is not in this list, so choosing help leaves all four tabs unselected.
        TextView[] tabs = {tvSetup, tvThemes, tvLanguages, tvSettings};
        for (TextView tab : tabs) {
            tab.setSelected(tab == tabToSelect);
        }
    }
}
