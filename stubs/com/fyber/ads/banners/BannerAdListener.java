// Stand-in for the ad SDK's banner listener, which the game implements.
package com.fyber.ads.banners;

public interface BannerAdListener {
    void onAdLoaded(BannerAd ad);

    void onAdClicked(BannerAd ad);

    void onAdError(BannerAd ad, String message);

    void onAdLeftApplication(BannerAd ad);
}
