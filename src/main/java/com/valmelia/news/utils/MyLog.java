/*
 * Info-level logging under one fixed tag; show and i behave identically.
 */
package com.valmelia.news.utils;

import android.util.Log;

public class MyLog {

    private static final String TAG = "MyLog";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void show(String msg) {
        Log.i(TAG, msg);
    }
}
