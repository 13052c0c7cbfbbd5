/*
 * Tests BannerAd with a PlaceholderBanner as the network's view: each banner is built from a
 * placement config and that wrapper with this test as its listener, started on a plain activity,
 * and the main looper is idled after start and destroy to run the view work the banner posts
 * there. Callbacks are recorded in order in heard, and event reports are found in Android's log
 * under the Report tag.
 */
package com.fyber.ads.banners;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.a.b;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adnetwork.PlaceholderBanner;

// The test is the banners' listener. Each test destroys its banners: the banner slot is shared by all.
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest implements BannerAdListener {

    /**
     * Messages in order of arrival; tests compare the whole list, so they clear it before checking
     * a later sequence.
     */
    private final List<String> heard = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ViewGroup content = activity.findViewById(android.R.id.content);
    /**
     * The wrapper of the latest banner() call; building another banner replaces it, so
     * gravityOfFrame and the view checks refer to that one.
     */
    private PlaceholderBanner wrapper;

    @Test
    public void startsAtTheBottomByDefaultAtTheTopOrInAContainer() {
        BannerAd bottom = started(banner());
        // Without displayAtTop or displayInView the frame sits at the bottom, centred
        // horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravityOfFrame());
        assertEquals(asList("loaded"), heard);
        assertTrue(reported("ShowImpression"));
        destroy(bottom);
        BannerAd top = started(banner().displayAtTop());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravityOfFrame());
        destroy(top);
        FrameLayout container = new FrameLayout(activity);
        BannerAd inView = started(banner().displayInView(container));
        assertSame(container, wrapper.getView().getParent());
        destroy(inView);
    }

    @Test
    public void oneBannerAtATime() {
        BannerAd first = started(banner());
        BannerAd second = banner();
        assertFalse(second.canStart());
        started(second);
        // The refused start gives onAdError with this message and no load.
        assertEquals(asList("loaded", "error: A banner is already being displayed"), heard);
        destroy(first);
        // Destroying the first banner frees the shared slot.
        assertTrue(second.canStart());
    }

    @Test
    public void hideAndShowToggleTheBanner() {
        BannerAd banner = started(banner());
        // Hide and show act on the frame that holds the network's view.
        View frame = (View) wrapper.getView().getParent();
        banner.hide();
        idle();
        assertEquals(View.GONE, frame.getVisibility());
        banner.show();
        idle();
        assertEquals(View.VISIBLE, frame.getVisibility());
        destroy(banner);
    }

    @Test
    public void destroyTakesTheBannerAwayAndLaterCallsReportErrors() {
        BannerAd banner = started(banner());
        View view = wrapper.getView();
        destroy(banner);
        assertNull(view.getParent());
        assertEquals("the banner's frame is gone", 0, content.getChildCount());
        // PlaceholderBanner.destroy clears its view, so null here shows the wrapper was destroyed
        // as well.
        assertNull(wrapper.getView());
        heard.clear();
        banner.show();
        banner.start(activity);
        destroy(banner);
        // show, start and the second destroy each give an error, 3 in all.
        assertEquals(3, heard.stream().filter(message -> message.startsWith("error: ")).count());
    }

    @Test
    public void networkEventsReachTheListenerAndAreReported() {
        BannerAd banner = started(banner());
        View view = wrapper.getView();
        heard.clear();
        // The click goes through PlaceholderBanner's click listener; the other events are called
        // directly, as the network would call them.
        view.performClick();
        banner.onBannerError(view, "no fill");
        banner.onBannerLeftApplication(view);
        banner.onBannerLoaded(view);
        banner.onBannerLoaded(view);
        assertEquals(asList("clicked", "error: no fill", "left", "loaded", "loaded"), heard);
        assertTrue(reported("ShowClick") && reported("ShowError"));
        // The two loads after the first are reported as rotations numbered 1 and 2.
        assertTrue(reported("ShowRotation {position=1}") && reported("ShowRotation {position=2}"));
        assertEquals(AdFormat.BANNER, banner.getAdFormat());
        destroy(banner);
    }

    public void onAdLoaded(BannerAd ad) { heard.add("loaded"); }
    public void onAdClicked(BannerAd ad) { heard.add("clicked"); }
    public void onAdError(BannerAd ad, String message) { heard.add("error: " + message); }
    public void onAdLeftApplication(BannerAd ad) { heard.add("left"); }

    private BannerAd banner() {
        wrapper = new PlaceholderBanner(activity);
        // The builder takes the config, named by placement "test" in the reports, and the wrapper;
        // a() returns the BannerAd.
        return new BannerAd.a(new b("test"), wrapper).a().withListener(this);
    }

    private BannerAd started(BannerAd banner) {
        banner.start(activity);
        idle();
        return banner;
    }

    private static void destroy(BannerAd banner) {
        banner.destroy();
        idle();
    }

    // the gravity of the frame that holds the banner over the activity's content
    private int gravityOfFrame() {
        View frame = (View) wrapper.getView().getParent();
        assertSame(content, frame.getParent());
        // content is a FrameLayout, so the frame's LayoutParams are FrameLayout's and carry its
        // gravity.
        return ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity;
    }

    private static boolean reported(String report) {
        // Matched by prefix, so the rest of the report's text is ignored.
        return ShadowLog.getLogsForTag("Report").stream().anyMatch(log -> log.msg.startsWith(report));
    }

    // runs the banner's UI tasks
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
