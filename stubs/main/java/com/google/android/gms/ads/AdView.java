package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner, which is not rebuilt here: it keeps the request it was
 * given and shows nothing.
 */
public class AdView extends View {
    private AdRequest mRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
    }

    public boolean isLoading() {
        // Stays true forever once loadAd was called, unlike the SDK, where it turns false when
        // loading ends.
        return mRequest != null;
    }
}
