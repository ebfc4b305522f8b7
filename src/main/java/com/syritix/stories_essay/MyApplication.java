/*
 * Sets up ads for the application: at process start it initialises Mobile Ads with the app id and
 * begins loading an interstitial. Each load creates a new InterstitialAd with its own listener,
 * which sets the adLoaded and adClosed flags to true and logs failures. showInterstitial shows a
 * ready ad and then starts loading the next one.
 */
package com.syritix.stories_essay;

import android.app.Application;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.syritix.ielts.essays.R;
import com.syritix.stories_essay.model.AppUtilsKt;

public final class MyApplication extends Application {
    private InterstitialAd interstitialAd;
    private final static String TAG = "MyApplication";
    private boolean adLoaded;

    private boolean adClosed;
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, this.getString(R.string.ad_app_id));

        this.loadInterstitialAd();

    }


    /**
     * Every call returns a new ad object. Its listener writes to this application's shared flags,
     * so older ads that still call back can change them too.
     */
    private final InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(this.getString(R.string.interstitial_ad_unit_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setAdLoaded(true);
                AppUtilsKt.logDebug(TAG,"onAdLoaded addLoaded");
            }

            @Override
            public void onAdClosed() {

                setAdClosed(true);
                AppUtilsKt.logDebug(TAG,"onAdClosed addClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failed load is only logged. The next showInterstitial starts a new load,
                // because the failed ad is then neither loaded nor loading.
                AppUtilsKt.logErrorMessage(TAG, "onAdFailedToLoad mInterstitialAd error " + errorCode);
            }
        });
        return ad;
    }

    /**
     * A shown ad is replaced by a new load. An ad that is not loaded is replaced only when no load
     * is in flight, for example after a failed load.
     */
    public final void showInterstitial() {


        if (interstitialAd != null&& interstitialAd.isLoaded())
        {
            interstitialAd.show();
            loadInterstitialAd();
        } else {
            AppUtilsKt.logErrorMessage(TAG, "showInterstitial mInterstitialAd =" + interstitialAd);
            if (interstitialAd == null || !interstitialAd.isLoading()) loadInterstitialAd();
        }

    }

    public final void loadInterstitialAd() {
        // The field is replaced before loadAd, so a previous ad, even one still loading, is no
        // longer reachable from here.
        this.interstitialAd = this.createInterstitialAd();
        AdRequest adRequest = (new AdRequest.Builder()).build();
        this.interstitialAd.loadAd(adRequest);
    }

    public final void setAdLoaded(boolean adLoaded) {
       this.adLoaded = adLoaded;
    }

    public final void setAdClosed(boolean adClosed) {
        this.adClosed = adClosed;
    }

    public static final String getTAG() {
        return TAG;
    }
}
