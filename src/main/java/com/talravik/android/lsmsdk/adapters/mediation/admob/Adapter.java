/*
 * Bridges Google mediation banner and interstitial requests to wrapper objects of types a_2 and
 * d_2, holding at most one of each. Each request first tears down the wrapper left by an earlier
 * request. It then rejects a null server parameter object or a null serverParams.a with
 * INVALID_REQUEST. Only after that does it build the new wrapper and start it through the
 * wrapper's b_4 member. getBannerView, showInterstitial and destroy read the same two fields, so
 * they always act on the most recent request.
 */
package com.talravik.android.lsmsdk.adapters.mediation.admob;

import android.app.Activity;
import android.view.View;

import b.g.a.a.a.a.a.a_2;
import b.g.a.a.a.a.a.c_2;
import b.g.a.a.a.a.a.d_2;
import b.g.a.a.a.a.a.e;

import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationInterstitialAdapter;

public final class Adapter implements MediationBannerAdapter<c_2, e>, MediationInterstitialAdapter<c_2, e> {
	
    /**
     * Null after destroy and after a banner request fails validation, because the old wrapper is
     * released before the checks run.
     */
    public a_2 bannerWrapper;
    public d_2 interstitialWrapper;
    
    @Override
    public void destroy() {
        if (this.bannerWrapper != null) {
            this.bannerWrapper.a();
            this.bannerWrapper = null;
        } if (this.interstitialWrapper != null) {
            // Interstitial teardown releases b_4, then clears c, then drops the wrapper;
            // requestInterstitialAd repeats these steps in the same order.
            if (this.interstitialWrapper.b_4 != null) {
                this.interstitialWrapper.b_4.a();
                this.interstitialWrapper.b_4 = null;
            }
            this.interstitialWrapper.c = null;
            this.interstitialWrapper = null;
        }
    }
    
    @Override
    public void requestBannerAd(b.f.a.a.c_2 listener, Activity activity, e serverParams, b.f.a.c_2 adSize, b.f.a.a.a_2 adRequest, c_2 mediationParams) {
        if (this.bannerWrapper != null) {
            this.bannerWrapper.a();
            this.bannerWrapper = null;
        }
        if (serverParams == null) {
            listener.a(this, b.f.a.a_2.INVALID_REQUEST);
        } else if (serverParams.a == null) {
            listener.a(this, b.f.a.a_2.INVALID_REQUEST);
        } else {
            this.bannerWrapper = new a_2(this, activity, adSize, serverParams.a, adRequest, listener);
            // c() is called only when the new wrapper produced a b_4; otherwise nothing more
            // happens here.
            if (this.bannerWrapper.b_4 != null) {
                this.bannerWrapper.b_4.c();
            }
        }
    }
    
    @Override
    public View getBannerView() {
        // Returns the wrapper's b_4 as the view, or null when no banner wrapper exists.
        return this.bannerWrapper != null ? this.bannerWrapper.b_4 : null;
    }
    
    @Override
    public Class<e> getServerParametersType() {
        return e.class;
    }
    
    @Override
    public Class<c_2> getAdditionalParametersType() {
        return c_2.class;
    }
    
    @Override
    public void requestInterstitialAd(b.f.a.a.d_2 listener, Activity activity, e serverParams, b.f.a.a.a_2 mediationAdRequest, c_2 mediationParams) {
        if (this.interstitialWrapper != null) {
            if (this.interstitialWrapper.b_4 != null) {
                this.interstitialWrapper.b_4.a();
                this.interstitialWrapper.b_4 = null;
            }
            this.interstitialWrapper.c = null;
            this.interstitialWrapper = null;
        }
        if (serverParams == null) {
            listener.a(this, b.f.a.a_2.INVALID_REQUEST);
        } else if (serverParams.a == null) {
            listener.a(this, b.f.a.a_2.INVALID_REQUEST);
        } else {
            this.interstitialWrapper = new d_2(this, activity, serverParams.a, mediationAdRequest, listener);
            if (this.interstitialWrapper.b_4 != null) {
                this.interstitialWrapper.b_4.b();
            }
        }
    }
    
    @Override
    public void showInterstitial() {
        // m() runs only when both b_4 and its a are present; otherwise the call does nothing.
        if (this.interstitialWrapper.b_4 != null && this.interstitialWrapper.b_4.a != null) {
            this.interstitialWrapper.b_4.a.m();
        }
    }
}
