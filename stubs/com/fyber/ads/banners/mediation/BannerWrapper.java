// Stand-in for the ad SDK's wrapper of an ad network banner, which the ad network implements.
package com.fyber.ads.banners.mediation;

import android.view.View;

public interface BannerWrapper {
    void setBannerEventListener(BannerEventListener listener);

    View getView();

    void destroy();
}
