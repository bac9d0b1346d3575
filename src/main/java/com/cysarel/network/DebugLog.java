/*
 * Sends logcat output only when a marker file named zplay.debugable exists at the external storage
 * root; DEBUG is read once when the class loads, so every method does nothing otherwise.
 */
package com.cysarel.network;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLog {
    public static final boolean DEBUG = new File(Environment.getExternalStorageDirectory(), "zplay.debugable").exists();

    public static void debug(String tag, String msg) {
        if (DEBUG) {
            // Only this overload adds the "pa=> " tag prefix, and "" + msg turns a null msg into
            // the text "null".
            Log.d(("pa=> " + tag), ("" + msg));
        }
    }

    public static void debug(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.d(tag, msg, e);
        }
    }

    public static void error(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Exception e) {
        if (DEBUG) {
            Log.e(tag, msg, e);
        }
    }
}
