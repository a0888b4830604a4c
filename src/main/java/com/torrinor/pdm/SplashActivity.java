package com.torrinor.pdm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.debt.AppEdition;
import app.debt.AppSettings;
import app.debt.InventoryListener;
import app.debt.SetupListener;
import app.debt.SplashFlowCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.Purchase;

/**
 * The launcher. Where the edition is FREE it checks the store for the upgrade; where it shows ads
 * and the user is not pro it loads an interstitial, and the home screen opens once that is shown
 * or failed. Otherwise the home screen opens at once.
 */
public class SplashActivity extends AppCompatActivity {

    public IabHelper billingHelper;
    public IabHelper.InventoryQueryCallback purchaseListener = new InventoryListener(this);
    public AppSettings settings;
    public InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppSettings.getInstance(this);

        if (AppEdition.LICENSE == AppEdition.LicenseType.FREE) {
            billingHelper = new IabHelper(this, settings.xorDecodeChars());
            billingHelper.startSetup(new SetupListener(this));
        }

        if (AppEdition.DEFAULT_AD_STATE == AppEdition.AdState.ENABLED && !settings.adsEnabled) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdListener(new SplashFlowCallback(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            launchMainActivityFor(this);
        }
    }

    /** The upgrade counts only when it carries the payload that the app's purchase flow sends. */
    public boolean onEventReceived(Purchase purchase) {
        return "DEVELOPER_PAYLOAD_PLACEHOLDER".equals(purchase.getDeveloperPayload());
    }

    public static IabHelper getBillingHelper(SplashActivity activity) {
        return activity.billingHelper;
    }

    public static AppSettings getSettings(SplashActivity activity) {
        return activity.settings;
    }

    public static InterstitialAd getInterstitialAd(SplashActivity activity) {
        return activity.interstitialAd;
    }

    public static void launchMainActivityFor(SplashActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
