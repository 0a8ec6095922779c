/*
 * Routes log messages to android.util.Log at the level named by a one-letter type. Every call is
 * gated by the DEBUG flag, which is fixed at true.
 */
package com.velveza.log;

import android.util.Log;

public class LogTool {
    private final static Boolean DEBUG = true;

    public static void showLog(String type, String tag, String msg) {
        if (DEBUG) {
            switch (type) {
                case "e":
                    Log.e(tag, msg);
                    break;
                case "i":
                    Log.i(tag, msg);
                    break;
                case "d":
                    Log.d(tag, msg);
                    break;
                case "v":
                    Log.v(tag, msg);
                    break;
                // Any other type string, including an empty one, falls back to debug level. A null
                // type throws NullPointerException, because a switch on a null String does.
                default:
                    Log.d(tag, msg);
                    break;
            }
        }
    }

    public static void e(String tag, String err) {
        if (DEBUG) {
            Log.e(tag, err);
        }
    }
}
