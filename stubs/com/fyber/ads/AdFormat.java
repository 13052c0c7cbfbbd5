// Stand-in for the ad SDK's ad formats.
package com.fyber.ads;

public enum AdFormat {
    BANNER
}
