// Stand-in for the Google Mobile Ads SDK, which is not served here: ad events, each empty.
package com.google.android.gms.ads;

/**
 * The SDK's AdListener also has onAdLoaded and onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
