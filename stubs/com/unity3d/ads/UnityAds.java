// Stand-in for the Unity Ads SDK, which is not rebuilt here: a video is ready once initialised;
// show logs it under the tag "Ads".
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static boolean initialized;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The SDK is ready only after an ad loads.
     */
    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity) {
        Log.i("Ads", "rewarded video shown");
    }
}
