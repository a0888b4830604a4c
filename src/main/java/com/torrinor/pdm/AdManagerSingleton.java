package com.torrinor.pdm;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Singleton that creates and preloads an interstitial ad as soon as it is first requested.
 */
public class AdManagerSingleton {
    @SuppressLint("StaticFieldLeak")
    private static AdManagerSingleton sInstance;
    private Context mContext;
    private static InterstitialAd ad;
    public static AdManagerSingleton getInstance(Context context) {
        if (sInstance == null) {
            // The application context is stored, not the caller's, so the static instance never
            // keeps an activity alive. This is what the StaticFieldLeak suppression depends on.
            sInstance = new AdManagerSingleton(context.getApplicationContext());
        }
        return sInstance;
    }

    public AdManagerSingleton(Context c) {
        mContext = c;
        createInterstitialAd();
    }

    public void createInterstitialAd() {
        // ad is static, so each construction replaces the shared interstitial and starts a new
        // load.
        ad = new InterstitialAd(mContext);
        ad.setAdUnitId(mContext.getString(R.string.splash_activity_interstitial_ad_id));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the interstitial ad in the background.
        ad.loadAd(adRequest);
    }

    public InterstitialAd getInterstitialAd() {
        return ad;
    }
}
