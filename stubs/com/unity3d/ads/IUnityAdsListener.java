// Stand-in for the Unity Ads SDK, which is not rebuilt here: the listener type initialize takes.
package com.unity3d.ads;

/**
 * The SDK's interface declares onUnityAdsReady, onUnityAdsStart, onUnityAdsFinish and
 * onUnityAdsError.
 */
public interface IUnityAdsListener {
}
