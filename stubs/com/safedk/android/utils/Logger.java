/*
 * Stand-in for the SafeDK monitoring SDK's Logger, which no public repository serves. The ad SDK
 * only logs a call through it; this stand-in writes that line to the Android log.
 */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
