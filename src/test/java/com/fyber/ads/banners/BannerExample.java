/*
 * Builds banners as BannerAdTest does but with a listener that prints, then walks one banner
 * through a start at the top, a second banner's start while it shows, hide, show, a click, destroy
 * and a show after destroy, and finally starts a new banner inside a container made the activity's
 * content.
 */
package com.fyber.ads.banners;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fyber.ads.banners.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adnetwork.PlaceholderBanner;

// The caller's part of a banner on a plain activity, step by step; it prints what the listener hears,
// Android's log and, after each step, where the banner is. It asserts nothing. README: how to run it.
@RunWith(RobolectricTestRunner.class)
public class BannerExample {

    private final BannerAdListener listener = new BannerAdListener() {
        public void onAdLoaded(BannerAd ad) { System.out.println("listener: loaded"); }
        public void onAdClicked(BannerAd ad) { System.out.println("listener: clicked"); }
        public void onAdError(BannerAd ad, String message) { System.out.println("listener: error: " + message); }
        public void onAdLeftApplication(BannerAd ad) { System.out.println("listener: left the application"); }
    };
    private Activity activity;
    private FrameLayout container;
    private PlaceholderBanner wrapper;

    @Test
    public void example() {
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAd banner = banner().displayAtTop();
        // The view is taken before start and kept, so the steps after destroy can still report
        // where it is.
        View view = wrapper.getView();
        banner.start(activity);
        step("start at the top", view);
        // The second banner's own view is not watched; this step still reports the first one.
        banner().start(activity);
        step("start a second banner", view);
        banner.hide();
        step("hide", view);
        banner.show();
        step("show", view);
        view.performClick();
        step("click", view);
        banner.destroy();
        step("destroy", view);
        banner.show();
        step("show after destroy", view);
        container = new FrameLayout(activity);
        // Replacing the content drops the earlier layout, and container is set only now, so no
        // earlier step can say "inside the container".
        activity.setContentView(container);
        banner = banner().displayInView(container);
        view = wrapper.getView();
        banner.start(activity);
        step("start inside a container", view);
    }

    private BannerAd banner() {
        wrapper = new PlaceholderBanner(activity);
        return new BannerAd.a(new b("example"), wrapper).a().withListener(listener);
    }

    private void step(String name, View view) {
        shadowOf(Looper.getMainLooper()).idle();
        View parent = (View) view.getParent();
        // The TOP bits decide: Gravity.TOP is 0x30 and BOTTOM 0x50, so a bottom frame's 0x51
        // masked with 0x30 gives 0x10, not 0x30, and counts as the bottom.
        String where = parent == null ? "in no view" : parent == container ? "inside the container"
                : (((FrameLayout.LayoutParams) parent.getLayoutParams()).gravity & Gravity.TOP) == Gravity.TOP ? "at the top" : "at the bottom";
        System.out.println("== " + name + ": the banner is " + where + "; it shows: " + view.isShown());
    }
}
