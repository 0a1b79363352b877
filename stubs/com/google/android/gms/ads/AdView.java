// Stand-in for the ad service (not served by a reachable registry): a banner view holding one plain
// child of its AdSize; loading needs no network and reports onAdLoaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Ignored in this stub; the real view keeps the id to request ads.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        View banner = new View(getContext());
        banner.setBackgroundColor(Color.DKGRAY);
        removeAllViews();
        addView(banner, new LayoutParams(adSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT
                : (int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
        post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded();
            }
        });
    }
}
