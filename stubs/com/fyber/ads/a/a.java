// Stand-in for the ad SDK's kinds of event report.
package com.fyber.ads.a;

public enum a {
    ShowImpression, ShowRotation, ShowClick, ShowError
}
