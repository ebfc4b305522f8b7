package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the full-screen ad: loadAd reports it loaded through the listener, show() reports
 * it closed. Nothing is drawn and no ad service is reached.
 */
public final class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** loadAd finishes before it returns, so no load is ever in flight. */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
