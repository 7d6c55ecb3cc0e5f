/*
 * Routes all SDK logging through the one debug switch in GegoConfig, so release builds write
 * nothing.
 */
package cn.com.seltenex.comm;

import android.util.Log;

/**
 * The SDK's log: writes to android.util.Log only while GegoConfig.isDebug().
 */
class GegoLog {
    private static final String TAG = "#GEGO#";

    public static void e(String tag, String msg) {
        if (GegoConfig.isDebug())
            Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (GegoConfig.isDebug())
            Log.d(tag, msg);
    }

    /**
     * Messages logged without a tag go under TAG.
     */
    public static void d(String msg) {
        d(TAG, msg);
    }
}
