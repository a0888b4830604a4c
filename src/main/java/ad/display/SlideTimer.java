/*
 * Background loop that drives an ad controller's refresh cycle, making a pass about once a second
 * until the controller reports stopped, its context is gone, or a NORMAL ad is still loading. Each
 * pass records the network type in the shared settings, then acts on the controller's status:
 * loading a new ad, timing the displayed ad, retrying after failures or rotating slides. It reads
 * and writes the controller's state fields directly, without taking any lock. An exception inside
 * a pass only causes a three-second pause before the next pass.
 */
package ad.display;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import ad.display.AdViewController.AdStatus;
import ad.display.error.AdError;
import ad.display.report.ErrorReporter;

import java.util.Calendar;

public class SlideTimer implements Runnable { 
  public final AdViewController slider;

  /** Ctor. */
  public SlideTimer(final AdViewController slider) {
    this.slider = slider;
  }

  public void run() {
    while (true) {
      // A failure while checking the stop flag is reported and ends the timer for good.
      try {
        if (AdViewController.isStopped(slider)) {
          break;
        }
      } catch (Exception e) {
        ErrorReporter.report(e);
        slider.reportError(e, AdError.GENERIC_SDK_ERROR);
        break;
      }
      try {
        // Until the ad view exists, the loop just polls once a second.
        if (slider.state.adView == null) {
          Thread.sleep(1000);
          continue;
        }
        
        if (slider.state.context == null) {
          break;
        }
  
        ConnectivityManager connectivity = 
            (ConnectivityManager) slider.state.context .getSystemService(Context.CONNECTIVITY_SERVICE);
  
        // The network is recorded as WIFI when the active network's type name matches it in any
        // case, as CARRIER for any other type, and as empty when there is no active network or
        // type name.
        if (connectivity == null || connectivity.getActiveNetworkInfo() == null) {
          slider.state.settings.network = "";
        } else {
          final String type = connectivity.getActiveNetworkInfo().getTypeName();
          if (type != null) {
            slider.state.settings.network = type.equalsIgnoreCase("WIFI") ? "WIFI" : "CARRIER";
          } else {
            slider.state.settings.network = "";
          }
        }
        
        // With no usable network, the pass waits ten seconds and tries again.
        if (!slider.state.settings.network.equalsIgnoreCase("WIFI")
            && !slider.state.settings.network.equalsIgnoreCase("CARRIER")) {
          Logger2.e("Can not connect to the internet");
          Thread.sleep(10000);
          continue;
        }
  
        // A NEW controller loads its first ad at once, without the visibility checks below.
        if (slider.getStatus() == AdStatus.NEW) {
          slider.loadAd();
        } else {
          // refresh only while the ad view is shown and refreshing is enabled
          if (slider.state.adView.getVisibility() != View.VISIBLE
              || !slider.state.adView.isShown()
              || !AdSessionState.enabled
              || !slider.state.pending) {
            Thread.sleep(30 * 1000);
            continue;
          }
  
          // A NORMAL controller that is still loading ends the timer loop.
          if (slider.getStatus() == AdStatus.NORMAL && slider.state.loading) {
            break;
          }
          
          if (slider.getStatus() == AdStatus.NORMAL
              && AdViewController.getState(slider).adView != null) {
            int nextLoadTime = 0;
  
            boolean isLastAdInterstitial = false;
            
            // The last ad counts as interstitial when lastIndex is 1; a lastIndex of -1 means
            // nothing is recorded, so the showInterstitial flag decides.
            if (AdViewController.getState(slider).lastIndex != -1) {
              if (AdViewController.getState(slider).lastIndex == 1) {
                isLastAdInterstitial = true;
              }
            } else {
              isLastAdInterstitial = 
                  AdViewController.getState(slider).showInterstitial;
            }
  
            // The reload interval in seconds is offset when positive, otherwise maxRetries, with a
            // floor of 30; for example offset 0 and maxRetries 10 give 30, and offset 45 gives 45.
            if (AdViewController.getState(slider).offset > 0) {
              nextLoadTime = AdViewController.getState(slider).offset;
            } else { 
              nextLoadTime = AdViewController.getState(slider).maxRetries;
            }
            if (nextLoadTime < 30) {
              nextLoadTime = 30;
            }
  
            // Only an interstitial shown for longer than the interval reloads; otherwise loadTime
            // becomes the whole seconds since displayTime, so 95,400 ms elapsed gives 95.
            if (isLastAdInterstitial && nextLoadTime < AdViewController.getLoadTime(slider)) {
              slider.loadAd();
            } else {
              final long timeMillis = Calendar.getInstance().getTimeInMillis();
              
              AdViewController.setLoadTime(
                  slider, 
                  (timeMillis - AdViewController.getDisplayTime(slider)) / 1000);
            }
          } else if (slider.getStatus() == AdStatus.LOADING_FAILED) {
            // Each failed load increases displayCount; the first three failures return to NORMAL
            // for another try, and the fourth and later ones mark the controller FAILED.
            slider.displayCount++;
            Logger2.a("errorTimeAttepmts: " + slider.displayCount);
            if (slider.displayCount <= 3) {
              slider.setStatus(AdStatus.NORMAL);
            } else {
              slider.setStatus(AdStatus.FAILED);
            }
            
          } else if (slider.getStatus() == AdStatus.DISPLAY_SLIDES
              || slider.getStatus() == AdStatus.DISPLAY_SLIDES_INTERSTITIAL_AD) {
            AdViewController.triggerRotation(slider);
          } else if (slider.getStatus() == AdStatus.FAILED) {
            // FAILED starts its clock only if displayTime is still 0, then returns to NORMAL once
            // more than 120 seconds have passed, checking about once a minute.
            final long timeMillis = Calendar.getInstance().getTimeInMillis();
            
            if (AdViewController.getDisplayTime(slider) == 0) {
              AdViewController.setDisplayTime(slider, timeMillis);
            }
  
            AdViewController.setLoadTime(
                slider, (Calendar.getInstance().getTimeInMillis() - AdViewController.getDisplayTime(slider)) / 1000);
  
            if (AdViewController.getLoadTime(slider) > 120) {
              slider.setStatus(AdStatus.NORMAL); 
            } 
            
            Thread.sleep(60000);
          }
        }
        // A fixed one-second pause separates passes.
        Thread.sleep(1 * 1000);
      } catch (Exception e) {
        // wait a little before the next attempt
        sleep(3000);
      }
    }
    Logger2.a("did stop the timer");
  }
  
  /**
   * Sleeps for the given milliseconds and ignores interruption, so the loop keeps running.
   */
  private void sleep(int time) { 
    try {
      Thread.sleep(time);
    } catch (Exception ex) {
      // NOP. 
    }
  }
}
