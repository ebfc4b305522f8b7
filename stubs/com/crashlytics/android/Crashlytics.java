package com.crashlytics.android;

import android.util.Log;

/** Stand-in for the crash reporter: it writes to the Android log. */
public class Crashlytics {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}
