package com.brivirel.emojikeypad.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivirel.emojikeypad.helpers.AppPreferences;
import com.brivirel.emojikeypad.helpers.AppSettings;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the settings-app tests share: a fresh start of MainActivity and the host's clicks.
 */
public final class TestSupport {
    public static final String OPEN_THEMES = "com.brivirel.emojikeypad.WIDGET.OPEN_THEMES";

    private TestSupport() {
    }

    /**
     * Statics outlive a test's application: the preferences singleton is pointed at this test's
     * one, and clicks are let through even if an earlier test left a click's re-enabling unrun.
     */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The settings cache outlives a test: a fresh one reads this test's preferences.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", new AppSettings());
    }

    public static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs what is due on the main thread and lets animations (the drawer's) end. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void click(View view) {
        view.performClick();
        settle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(com.brivirel.emojikeypad.R.id.fl_container);
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void stop(ActivityController<? extends Activity> controller) {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
