package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the events that the app listens to.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
