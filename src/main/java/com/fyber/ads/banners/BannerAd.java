/*
 * Shows a mediated banner from a BannerWrapper, either inside a container the caller gives or in a
 * new FrameLayout added to the activity at the top or bottom. Instances come from the nested
 * builder a and are set up with the fluent with and display methods before start. Every view
 * change runs in a callback passed to Fyber.a.a. The wrapper reports loads, clicks, errors and
 * leaving the app through BannerEventListener; each is tracked with adConfig and forwarded to
 * listener. A null wrapper marks the ad as destroyed, and later calls report an error instead of
 * acting.
 */
package com.fyber.ads.banners;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.Fyber;
import com.fyber.ads.Ad;
import com.fyber.ads.AdFormat;
import com.fyber.ads.banners.a.b;
import com.fyber.ads.banners.mediation.BannerEventListener;
import com.fyber.ads.banners.mediation.BannerWrapper;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.d;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

public class BannerAd extends Ad implements BannerEventListener {
    public static final int POSITION_BOTTOM = Gravity.BOTTOM;
    public static final int POSITION_TOP = Gravity.TOP;
    private final b adConfig;
    protected BannerAdListener listener;
    protected ViewGroup container;
    private BannerWrapper wrapper;
    private FrameLayout frame;
    /**
     * Counts loads: the first sets it to 1 and sends no rotation, the second sends position "1"
     * and moves it to 2, the third sends "2".
     */
    private AtomicInteger rotationPosition = new AtomicInteger(0);
    /**
     * Only Gravity.BOTTOM or Gravity.TOP; it is ORed with CENTER_HORIZONTAL when the frame is laid
     * out.
     */
    private int position = POSITION_BOTTOM;

    /**
     * The ad registers itself so wrapper callbacks come back here, and the builder must carry a
     * non-null wrapper or this throws.
     */
    private BannerAd(a builder) {
        this.adConfig = builder.a;
        this.wrapper = builder.b;
        this.wrapper.setBannerEventListener(this);
    }

    public BannerAd withListener(BannerAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must be set before start, which then adds the banner to this container instead of creating a
     * frame.
     */
    public BannerAd displayInView(ViewGroup container) {
        if (this.wrapper == null) {
            reportDestroyed("This BannerAd appears to have been already destroyed");
        } else {
            this.container = container;
        }
        return this;
    }

    public BannerAd withPosition(int position) {
        if (this.wrapper == null) {
            reportDestroyed("This BannerAd appears to have been already destroyed");
        } else if (position == POSITION_BOTTOM || position == POSITION_TOP) {
            this.position = position;
        }
        return this;
    }

    public BannerAd displayAtTop() {
        return this.withPosition(POSITION_TOP);
    }

    public BannerAd displayAtBottom() {
        return this.withPosition(POSITION_BOTTOM);
    }

    /**
     * Hides the caller's container if one was given, otherwise the frame; before start with no
     * container nothing changes.
     */
    public void hide() {
        if (this.wrapper != null) {
            Fyber.getConfigs();
            Fyber.a.a(new d() {
                @Override // com.fyber.utils.d
                public final void a() {
                    if (BannerAd.this.container != null) {
                        BannerAd.this.container.setVisibility(View.GONE);
                    } else if (BannerAd.this.frame != null) {
                        BannerAd.this.frame.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            reportDestroyed("This BannerAd appears to have been already destroyed");
        }
    }

    public void show() {
        if (this.wrapper != null) {
            Fyber.getConfigs();
            Fyber.a.a(new d() {
                @Override // com.fyber.utils.d
                public final void a() {
                    if (BannerAd.this.container != null) {
                        BannerAd.this.container.setVisibility(View.VISIBLE);
                    } else if (BannerAd.this.frame != null) {
                        BannerAd.this.frame.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            reportDestroyed("This BannerAd appears to have been already destroyed");
        }
    }

    @Override
    public void start(final Activity activity) {
        if (this.wrapper == null) {
            reportDestroyed("There's no BannerWrapper for this BannerAd - this banner will not be shown");
        } else if (!com.fyber.ads.banners.a.a.a().a()) {
            onBannerError(null, "A banner is already being displayed");
        } else {
            com.fyber.ads.banners.a.a.a(com.fyber.ads.a.b.SHOWING_OFFERS);
            Fyber.getConfigs();
            Fyber.a.a(new d() {
                @Override // com.fyber.utils.d
                public final void a() {
                    if (BannerAd.this.container != null) {
                        BannerAd.this.container.addView(BannerAd.this.wrapper.getView());
                    } else {
                        // The frame uses the application context and is added over the activity
                        // content with addContentView, at the gravity from position.
                        BannerAd.this.frame = new FrameLayout(activity.getApplicationContext());
                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        BannerAd.this.position | Gravity.CENTER_HORIZONTAL);
                        View view = BannerAd.this.wrapper.getView();
                        BannerAd.this.frame.addView(view);
                        activity.addContentView(BannerAd.this.frame, layoutParams);
                    }
                    new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowImpression).a(BannerAd.this.adConfig).b();
                    // Calling onBannerLoaded here makes this first load count as the impression,
                    // not a rotation.
                    BannerAd.this.onBannerLoaded(BannerAd.this.wrapper.getView());
                }
            });
        }
    }

    /**
     * Tear-down happens in the callback, while the log line below runs at once.
     */
    public void destroy() {
        if (this.wrapper == null) {
            reportDestroyed("\"destroy()\" was already called on this BannerAd instance");
            return;
        }
        Fyber.getConfigs();
        Fyber.a.a(new d() {
            @Override // com.fyber.utils.d
            public final void a() {
                // Removing the banner view from whatever parent it has covers the container case
                // as well as the frame.
                View view = BannerAd.this.wrapper.getView();
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                if (BannerAd.this.frame != null) {
                    ViewGroup parent2 = (ViewGroup) BannerAd.this.frame.getParent();
                    if (parent2 != null) {
                        parent2.removeView(BannerAd.this.frame);
                    }
                    BannerAd.this.frame = null;
                }
                BannerAd.this.wrapper.destroy();
                BannerAd.this.wrapper = null;
                com.fyber.ads.banners.a.a.a(com.fyber.ads.a.b.READY_TO_CHECK_OFFERS);
            }
        });
        FyberLogger.d("BannerAd", "\"destroy()\" has been called on this BannerAd instance");
    }

    @Override // com.fyber.ads.Ad
    public boolean canStart() {
        // Mirrors the checks that start makes before showing.
        return com.fyber.ads.banners.a.a.a().a() && this.wrapper != null;
    }

    @Override // com.fyber.ads.Ad
    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    @Override // com.fyber.ads.banners.mediation.BannerEventListener
    public void onBannerLoaded(View view) {
        // the first load is the impression; every later load is reported as a rotation
        if (!this.rotationPosition.compareAndSet(0, 1)) {
            new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowRotation)
                    .a(Collections.singletonMap("position", String.valueOf(this.rotationPosition.getAndIncrement()))).a(this.adConfig).b();
        }
        if (this.listener != null) {
            this.listener.onAdLoaded(this);
        }
    }

    @Override // com.fyber.ads.banners.mediation.BannerEventListener
    public void onBannerClick(View view) {
        new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowClick).a(this.adConfig).b();
        if (this.listener != null) {
            this.listener.onAdClicked(this);
        }
    }

    @Override // com.fyber.ads.banners.mediation.BannerEventListener
    public void onBannerError(View view, String error) {
        new com.fyber.b.a.b.a(com.fyber.ads.a.a.ShowError).a(this.adConfig).b();
        if (this.listener != null) {
            this.listener.onAdError(this, error);
        }
    }

    @Override // com.fyber.ads.banners.mediation.BannerEventListener
    public void onBannerLeftApplication(View view) {
        if (this.listener != null) {
            this.listener.onAdLeftApplication(this);
        }
    }

    /**
     * Logs the detailed message, but the listener always receives the same fixed error text.
     */
    private void reportDestroyed(String errorMessage) {
        FyberLogger.d("BannerAd", errorMessage);
        onBannerError(null, "The \"destroy()\" method appears to have been already called");
    }

    /**
     * Builder holding the config and the wrapper; a() constructs the BannerAd from them.
     */
    public static final class a {
        public BannerWrapper b;
        public b a;

        public a(b adConfig,
                 BannerWrapper wrapper) {
            this.a = adConfig;
            this.b = wrapper;
        }

        public final BannerAd a() {
            return new BannerAd(this);
        }
    }
}
