// Stand-in for the ad SDK's banner config: the placement that the reports name.
package com.fyber.ads.banners.a;

public class b {
    private final String placementId;

    public b(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "placement " + placementId;
    }
}
