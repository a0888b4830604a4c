/*
 * Holds the mutable per-ad state that AdViewController and its adapters share: the current
 * response, view, context, listener, status and counters. The controller locks on this object when
 * it changes the status or the current ad.
 */
package ad.display;

import android.content.Context;

import app.ad.response.AdResponse;
import ad.display.types.AdSize;
import ad.display.types.BannerSize;

public class AdRequest {
    public AdResponse ad;
    public AdSize adSize = AdSize.AD_UNIT_320x50;
    public AdView adView;
    public boolean autoRotate = true;
    public TargetingData config;
    public AdEvent callback;
    public boolean closed = false;
    public Context context;
    public int errorCount = 0;
    public int impressionCount = 0;
    public int lastIndex = -1;
    public AdController listener;
    public boolean loading;
    public int maxRetries = 5;
    public BannerSize network;
    public int offset = 0;
    public boolean paused = false;
    public boolean pending = true;
    public int retryCount = 0;
    public int slideIndex;
    public boolean showInterstitial = true;
    public AdConfig settings;
    /**
     * Starts at EDIT, which AdClickAdapter.isValid treats as not clickable.
     */
    public AdViewController.AdStatus status = AdViewController.AdStatus.EDIT;
    public String text = "";
    public DismissAware tracker;
    /**
     * Static, so one value is shared by every request.
     */
    public static boolean enabled = true;

    public void setText(String text) {
        this.text = text;
    }
}
