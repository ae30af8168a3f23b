/*
 * Info-level logging with a tag chosen by the caller.
 */
package com.valmelia.news.utils;

import android.util.Log;

public class MyLogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
