/*
 * Adapts an ad SDK's banner and interstitial ads to the Google mediation adapter interfaces. Each
 * request method builds targeting through the shared AdFalconTranslator, wraps the mediation
 * listener in an AdFalconListener, and stores the new ad in a public field that getBannerView,
 * showInterstitial and destroy read later. SDK callbacks reach AdFalconListener, which forwards
 * them to the banner or interstitial mediation listener and maps SDK errors through the
 * translator. Any exception thrown while a request is being set up is reported to the listener as
 * NO_FILL instead of propagating.
 */
package com.google.ads.mediation.adfalcon;

import android.app.Activity;
import android.location.Location;
import android.util.Log;
import android.view.View;

import b.f.a.a.c_2;
import b.f.a.a.d_2;
import b.f.b.a.a.e_2;
import b.j.a.a.a.A;
import ad.display.T;
import ad.display.ea;
import app.ad.state.f;
import ad.display.z;

import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationInterstitialAdapter;

import java.util.Date;
import java.util.Set;

public class AdFalconAdapter implements MediationBannerAdapter<b.f.a.a.a.a_2, b.f.a.a.a.b_2>, MediationInterstitialAdapter<b.f.a.a.a.a_2, b.f.a.a.a.b_2>
{
	/**
	 * Set only by requestBannerAd and returned unchanged by getBannerView, so it stays null until
	 * a banner request gets as far as construction.
	 */
	public ea bannerAd;
	/**
	 * Set by requestInterstitialAd; showInterstitial and destroy do nothing with it while it is
	 * null.
	 */
	public z interstitialAd;
	
	@Override
	public void destroy()
	{
		// Exceptions from either teardown call are swallowed, so destroy never throws; an
		// exception from the banner call also skips the interstitial step.
		try {
			if (bannerAd != null) bannerAd.b();
			// Hands a null A, the interface AdFalconListener implements, to interstitialAd.a.e.a.
			if (interstitialAd != null) interstitialAd.a.e.a((A) null);
		} catch (Exception ex) {}
	}

	@Override
	public Class<b.f.a.a.a.a_2> getAdditionalParametersType()
	{
		return b.f.a.a.a.a_2.class;
	}

	@Override
	public View getBannerView()
	{
		return bannerAd;
	}

	@Override
	public Class<b.f.a.a.a.b_2> getServerParametersType()
	{
		return b.f.a.a.a.b_2.class;
	}

	@Override
	public void showInterstitial()
	{
		if (interstitialAd != null)
		{
			// g() runs only when interstitialAd.a.d is an f; in every other case, including before
			// any request, the call does nothing.
			if (interstitialAd.a.d instanceof f)
			{
				interstitialAd.g();
			}
		}
	}

	@Override
	public void requestBannerAd(c_2 listener, Activity activity, b.f.a.a.a.b_2 serverParameters, b.f.a.c_2 mediationAdConfig, b.f.a.a.a_2 mediationAdRequest, b.f.a.a.a.a_2 additionalParameters)
	{
		try {
			Log.i("AdFalconSDK", "Mediation Requests Banner Ad: " + mediationAdConfig.g.l );
			AdFalconTranslator translator = AdFalconTranslator.getInstance();
			T unitTargeting = translator.toTargeting(mediationAdRequest);
			// An unsupported size such as 320x100 throws here and jumps to the catch before
			// bannerAd is reassigned, so the field keeps its previous value.
			b.j.a.a.a.c.a_2 unitSize = translator.toAdUnitSize(mediationAdConfig);
			AdFalconListener unitListener = new AdFalconListener(this, listener);
			bannerAd = new ea(activity);
			bannerAd.setTestMode(mediationAdRequest.d);
			// A null serverParameters fails here and, like every other setup failure, ends in the
			// NO_FILL branch below.
			bannerAd.a(serverParameters.a, unitSize, unitTargeting, unitListener, false);
		} catch (Exception e) {
			// Setup failures are reported as NO_FILL directly rather than through
			// toMediationError.
			listener.a(this, b.f.a.a_2.NO_FILL);
			Log.e("AdFalconSDK", e.toString());
		}
	}

	@Override
	public void requestInterstitialAd(d_2 listener, Activity activity, b.f.a.a.a.b_2 serverParameters, b.f.a.a.a_2 mediationAdRequest, b.f.a.a.a.a_2 additionalParameters)
	{
		try {
			Log.i("AdFalconSDK", "Mediation Requests Interstitial Ad");
			AdFalconListener unitListener = new AdFalconListener(this, listener);
			T unitTargeting = AdFalconTranslator.getInstance().toTargeting(mediationAdRequest);
			interstitialAd = new z(activity, serverParameters.a, unitListener, unitTargeting, mediationAdRequest.d);
			// f() is called right after construction; any later outcome reaches the mediation
			// listener only through unitListener.
			interstitialAd.f();
		} catch (Exception e) {
			listener.a(this, b.f.a.a_2.NO_FILL);
			Log.e("AdFalconSDK", e.toString());
		}
	}
	
	/**
	 * Handler of the communication between Adapter and Ad
	 */
	private class AdFalconListener implements A
	{
		/**
		 * Exactly one of the two listeners is set, chosen by which constructor ran; the other
		 * stays null.
		 */
		public c_2 bannerListener;
		public d_2 interstitialListener;
		public AdFalconAdapter adapter;
		/**
		 * Set by the load callback and cleared by the failure and close callbacks; the close
		 * callback reads it before clearing it.
		 */
		public boolean loaded = false;

		public AdFalconListener(AdFalconAdapter adapter, c_2 listener)
		{
			 this.adapter = adapter;
			 bannerListener = listener;
		}
		
		public AdFalconListener(AdFalconAdapter adapter, d_2 listener)
		{
			 this.adapter = adapter;
			 interstitialListener = listener;
		}


		// ad loaded
		@Override
		public void a(b.j.a.a.a.e_2 adEvent)
		{
			loaded = true;
			// Routing is by the type of the event source: an ea goes to bannerListener, anything
			// else to interstitialListener.
			if (adEvent instanceof ea) {
				bannerListener.e(adapter);
			} else {
				interstitialListener.d(adapter);
			}
		}

		// ad clicked
		@Override
		public void d()
		{
			// This callback receives no event, so unlike the others it routes by which listener
			// was set.
			if (bannerListener != null) {
				bannerListener.c(adapter);
			}  else {
				interstitialListener.b(adapter);
			}	
		}

		// ad failed
		@Override
		public void a(b.j.a.a.a.e_2 adEvent, b.j.a.a.a.c.b_2 error, String description)
		{
			loaded = false;
			AdFalconTranslator translator = AdFalconTranslator.getInstance();
			if (adEvent instanceof ea) {
				bannerListener.a(adapter, translator.toMediationError(error));
			} else {
				interstitialListener.a(adapter, translator.toMediationError(error));
			}
		}

		// ad closed
		@Override
		public void b(b.j.a.a.a.e_2 adEvent)
		{
			if (adEvent instanceof ea) {
				bannerListener.d(adapter);
				// Example: a load followed by a close calls bannerListener.d and then
				// bannerListener.a; a close with no load since the last failure or close calls
				// only d.
				if (loaded) bannerListener.a(adapter);
			} else {
				interstitialListener.c(adapter);
			}
			// Clearing it after dispatch means a second close without a new load skips
			// bannerListener.a.
			loaded = false; 
		}

		// ad opened
		@Override
		public void c(b.j.a.a.a.e_2 adEvent)
		{
			if (adEvent instanceof ea) {
				bannerListener.b(adapter);
			} else {
				interstitialListener.a(adapter);
			}
		}
	}
	
	/**
	 * This class is used to translate between AdFalcon and Admob 
	 */
	private static class AdFalconTranslator
	{
		/**
		 * Created on the first getInstance call and then shared by both request paths and every
		 * listener.
		 */
		public static AdFalconTranslator instance;

		public AdFalconTranslator() {}

		public static AdFalconTranslator getInstance()
		{
			if (instance == null) { instance = new AdFalconTranslator(); }
			return instance;
		}
		
		/**
		 * Translates between different targeting parameters
		 */
		public T toTargeting(b.f.a.a.a_2 mediationAdRequest) {
			
			// A null request yields null targeting, which is passed on unchanged.
			T targets = null;

			if (mediationAdRequest != null) {

				targets = new T();

				Date birthday = mediationAdRequest.a;
				if (birthday != null) {
					targets.h = birthday;
				} 

				b.f.a.b_2 gender = mediationAdRequest.b;
				if (gender != null) {
					// MALE maps to 1 and any other non-null gender to 2; with no gender, f keeps
					// the value new T() gave it.
					targets.f = ((gender == b.f.a.b_2.MALE) ? 1 : 2);
				} 
	
				Location location = mediationAdRequest.e;
				if (location != null) { 
					double lat = location.getLatitude();
					double lon = location.getLongitude();
					// Latitude goes into i and longitude into j; neither is written without a
					// location.
					targets.i = lat;
					targets.j = lon;
				}
				
				Set<String> keywords = mediationAdRequest.c;
				if (keywords != null) {
					for (String keyword : keywords) {
						// Keywords are appended to the collection e, which this code expects new
						// T() to have created.
						targets.e.add(keyword);
					}
				}

			}

			return targets;
		}

		/**
		 * Returns the corresponding ad unit size for a requested one. 
		 * In case an invalid request is made, an exception will be generated by this function
		 * 
		 * @throws Exception in case an invalid request is made an exception is thrown
		 */
		public b.j.a.a.a.c.a_2 toAdUnitSize(b.f.a.c_2 mediationAdConfig) throws Exception {

			b.j.a.a.a.c.a_2 unitSize = null;
			
			//320x50
			//468x60 
			//728x90 
			//300x250
			//120x600

			Log.i("AdFalconSDK", "AdSize: " + mediationAdConfig.g.j +"x" + mediationAdConfig.g.k);
			
			e_2 requestedSize = mediationAdConfig.g;
			// j is treated as width and k as height, matching the log above; only these five exact
			// pairs map to fixed units.
			if (requestedSize.j == 320 && requestedSize.k == 50) {
				unitSize = b.j.a.a.a.c.a_2.AD_UNIT_320x50;
			} else if (requestedSize.j == 468 && requestedSize.k == 60) {
				unitSize = b.j.a.a.a.c.a_2.AD_UNIT_468x60;
			} else if (requestedSize.j == 728 && requestedSize.k == 90) {
				unitSize = b.j.a.a.a.c.a_2.AD_UNIT_728x90;
			} else if (requestedSize.j == 300 && requestedSize.k == 250) {
				unitSize = b.j.a.a.a.c.a_2.AD_UNIT_300x250;
			} else if (requestedSize.j == 120 && requestedSize.k == 600) {
				unitSize = b.j.a.a.a.c.a_2.AD_UNIT_120x600;
			} else if (requestedSize.j > 0 || requestedSize.k > 0){
				throw new Exception("Not supported Ad Unit Size: " + mediationAdConfig.g.l);
			} else {
				unitSize = b.j.a.a.a.c.a_2.AD_UNIT_AUTO_BANNER;
			}
						
			return unitSize;
		}
		
		public b.f.a.a_2 toMediationError(b.j.a.a.a.c.b_2 adError) {
			
			// Starting from INTERNAL_ERROR means any code not matched below, including null, maps
			// to it.
			b.f.a.a_2 mediationError = b.f.a.a_2.INTERNAL_ERROR;
       		
			if (adError == b.j.a.a.a.c.b_2.GENERIC_SDK_ERROR) {
				mediationError = b.f.a.a_2.INTERNAL_ERROR;
			} else if (adError == b.j.a.a.a.c.b_2.COMMUNICATION_ERROR) {
				mediationError = b.f.a.a_2.NETWORK_ERROR;
			} else if (adError == b.j.a.a.a.c.b_2.INTERNAL_SERVER_ERROR) {
				mediationError = b.f.a.a_2.INTERNAL_ERROR;
			} else if (adError == b.j.a.a.a.c.b_2.INVALID_PARAM) {
				mediationError = b.f.a.a_2.INVALID_REQUEST;
			} else if (adError == b.j.a.a.a.c.b_2.MISSING_PARAM) {
				mediationError = b.f.a.a_2.INVALID_REQUEST;
			} else if (adError == b.j.a.a.a.c.b_2.NO_AVAILABLE_AD) {
				mediationError = b.f.a.a_2.NO_FILL;
			}
			
			return mediationError;	
		}
	}
}
