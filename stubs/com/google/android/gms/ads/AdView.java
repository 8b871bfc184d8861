// Stand-in for the Google Mobile Ads SDK, which is not served here: a plain banner view that
// logs each request under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK fetches and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "banner loaded");
    }
}
