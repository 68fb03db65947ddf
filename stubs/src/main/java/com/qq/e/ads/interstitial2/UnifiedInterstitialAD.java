/* Stand-in for the interstitial ad SDK: an ad service cannot be had here, so no ad is ever
 * served. Written for this app from its callers; not the original. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public class UnifiedInterstitialAD {

    /** Error code reported when there is no ad to show. */
    public static final int NO_AD = 5004;

    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId,
            UnifiedInterstitialADListener listener, Map<String, String> tags) {
        this.listener = listener;
    }

    /** Always reports that no ad is available. */
    public void loadAD() {
        listener.onNoAD(new AdError(NO_AD, "no ad"));
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
