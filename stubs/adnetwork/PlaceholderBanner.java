// Stand-in for an ad network's banner: a plain placeholder view, "Ad" on one solid colour; its click
// is reported to its listener.
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fyber.ads.banners.mediation.BannerEventListener;
import com.fyber.ads.banners.mediation.BannerWrapper;

public class PlaceholderBanner implements BannerWrapper {
    private TextView view;
    private BannerEventListener listener;

    public PlaceholderBanner(Context context) {
        view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 70, 140));
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(clicked -> listener.onBannerClick(clicked));
    }

    @Override
    public void setBannerEventListener(BannerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void destroy() {
        view = null;
    }
}
