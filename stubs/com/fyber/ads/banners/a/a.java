// Stand-in for the ad SDK's banner slot: one banner at a time.
package com.fyber.ads.banners.a;

public final class a {
    private static com.fyber.ads.a.b state = com.fyber.ads.a.b.READY_TO_CHECK_OFFERS;

    public static com.fyber.ads.a.b a() {
        return state;
    }

    public static void a(com.fyber.ads.a.b newState) {
        state = newState;
    }
}
