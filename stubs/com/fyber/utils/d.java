// Stand-in for the ad SDK's UI task.
package com.fyber.utils;

public interface d {
    void a();
}
