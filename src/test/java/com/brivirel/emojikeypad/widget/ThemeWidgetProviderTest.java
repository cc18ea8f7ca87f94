/*
 * Builds the app widget through Robolectric's AppWidgetManager shadow, clicks its image, and
 * checks that the intent it starts names MainActivity. That intent is then used to start
 * MainActivity, and the test checks that the themes fragment and tab are shown, that no setup
 * fragment was added, and that Back finishes the activity. The controller is stopped in finally,
 * so the activity is torn down even when an assertion fails.
 */
package com.brivirel.emojikeypad.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.MainActivity;
import com.brivirel.emojikeypad.activity.TestSupport;
import com.brivirel.emojikeypad.activity.themes.ThemesFragment;
import com.brivirel.emojikeypad.activity.setup.SetupFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping the home-screen widget opens the settings app on the themes screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeWidgetProviderTest {

    @Test
    public void tapOpensTheThemesScreen() {
        TestSupport.resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow inflates widget_layout for the provider, so the view clicked next carries the
        // click handling the provider set.
        int widgetId = shadowOf(manager).createWidget(ThemeWidgetProvider.class, R.layout.widget_layout);
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.iv_widget).performClick();

        // Under Robolectric the started intent is only recorded, so it is taken from the
        // application shadow and started by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = TestSupport.startMain(intent);
        try {
            MainActivity activity = controller.get();
            assertTrue(TestSupport.shown(activity) instanceof ThemesFragment);
            assertNull(activity.getFragmentManager().findFragmentByTag(SetupFragment.class.getName()));
            // The themes tab in the activity's layout is marked as selected.
            assertTrue(activity.findViewById(R.id.tv_themes).isSelected());
            // Back on a themes screen opened this way leaves instead of opening the drawer.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the activity running for
            // other tests.
            TestSupport.stop(controller);
        }
    }
}
