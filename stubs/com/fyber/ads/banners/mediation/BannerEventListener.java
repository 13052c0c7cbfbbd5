// Stand-in for the ad SDK's listener of an ad network banner's events.
package com.fyber.ads.banners.mediation;

import android.view.View;

public interface BannerEventListener {
    void onBannerLoaded(View view);

    void onBannerClick(View view);

    void onBannerError(View view, String error);

    void onBannerLeftApplication(View view);
}
