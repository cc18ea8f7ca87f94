package com.brivirel.emojikeypad.helpers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class LogTree extends Timber.Tree {

    private final int minLevel;



    public LogTree() {

        this(Log.ERROR);

    }



    public LogTree(int minLevel) {

        // loads the crash reporter class up front

        Crashlytics.class.getCanonicalName();

        this.minLevel = minLevel;

    }



    /**
     * WARN, tag "Net", message "x" gives "[WARN] [Net] x". A null tag gives "[WARN] x".
     */
    public static String formatMessage(int priority, String tag, String message) {

        String taggedMessage = tag != null ? String.format("[%s] %s", tag, message) : message;

        return priorityLabel(priority) + taggedMessage;

    }



    public static String priorityLabel(int priority) {

        String base;

        switch (priority) {

            case Log.VERBOSE: base = "[VERBOSE] "; break;

            case Log.DEBUG:   base = "[DEBUG] ";   break;

            case Log.INFO:    base = "[INFO] ";    break;

            case Log.WARN:    base = "[WARN] ";    break;

            case Log.ERROR:   base = "[ERROR] ";   break;

            case Log.ASSERT:  base = "[ASSERT] ";  break;

            // Priorities outside the Log constants still get a label, e.g. 9 gives "[UNKNOWN(9)]
            // ".
            default: base = "[UNKNOWN(" + priority + ")] ";

        }

        return base;

    }



    @Override protected boolean isLoggable(int priority) {

        // Returns true for priorities at or above minLevel, which defaults to Log.ERROR.
        return priority >= minLevel;

    }



    @Override protected void log(int priority, String tag, String message, Throwable t) {

        // Only error-level messages reach the crash report here. A throwable takes precedence over the
        // formatted message.
        if (isErrorLevel(priority, tag, message, t)) {

            if (t != null) {

                Crashlytics.logException(t);

            } else {

                Crashlytics.log(formatMessage(priority, tag, message));

            }

        }

    }



    /**

     * Determines whether the reported log counts as an error.

     *

     * @param priority of the message.

     * @param tag to be logged.

     * @param message to be logged.

     * @param t to be logged.

     */

    public boolean isErrorLevel(int priority, String tag, String message, Throwable t) {

        return priority >= Log.ERROR;

    }

}
