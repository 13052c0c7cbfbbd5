// Stand-in for the ad SDK's logger: to Android's log.
package com.fyber.utils;

import android.util.Log;

public final class FyberLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
