/*
 * Sets up every home-screen widget of this provider so that tapping its image opens MainActivity
 * with an action and extra that ask for the themes screen.
 */
package com.brivirel.emojikeypad.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.activity.MainActivity;

public class ThemeWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Queries all ids for this provider instead of using appWidgetIds, so every placed widget
        // is refreshed.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ThemeWidgetProvider.class));

        for (int appWidgetId : allWidgetIds) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);


            Intent activityIntent = new Intent(context, MainActivity.class);
            activityIntent.setAction("com.brivirel.emojikeypad.WIDGET");
            // CLEAR_TOP reuses a running MainActivity and closes the activities above it.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra("EXTRA", "com.brivirel.emojikeypad.WIDGET.OPEN_THEMES");
            // Request code and flags are 0 for every widget, so all widgets share one equivalent
            // PendingIntent.
            PendingIntent openThemesIntent = PendingIntent
                    .getActivity(context, 0, activityIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv_widget, openThemesIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
