/*
 * Sends text to logcat at debug level under one fixed tag.
 */
package jp.gr.java_conf.appdev.tools;

import android.util.Log;

/**
 * Debug log output.
 */
public class ToolDbg {
    private static final String TAG = "ExposureMeter";

    public static void logout(String text) {
        Log.d(TAG, "" + text);
    }
}
