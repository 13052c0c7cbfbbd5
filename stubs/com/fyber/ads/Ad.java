// Stand-in for the ad SDK's ad: what BannerAd overrides.
package com.fyber.ads;

import android.app.Activity;

public abstract class Ad {
    public abstract void start(Activity activity);

    public abstract boolean canStart();

    public abstract AdFormat getAdFormat();
}
