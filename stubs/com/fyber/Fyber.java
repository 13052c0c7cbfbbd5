// Stand-in for the ad SDK's entry class: only what BannerAd calls.
package com.fyber;

import android.os.Handler;
import android.os.Looper;

import com.fyber.utils.d;

public final class Fyber {

    // The SDK's settings: this stand-in has none.
    public static void getConfigs() {
    }

    public static final class a {
        // runs the task on the UI thread
        public static void a(d task) {
            new Handler(Looper.getMainLooper()).post(task::a);
        }
    }
}
