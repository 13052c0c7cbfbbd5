// Stand-in for the ad SDK's states of the banner slot.
package com.fyber.ads.a;

public enum b {
    READY_TO_CHECK_OFFERS, SHOWING_OFFERS;

    // whether a banner may start now
    public boolean a() {
        return this == READY_TO_CHECK_OFFERS;
    }
}
