/*
 * Callback that switches the controller into slide display and then starts the slides.
 */
package ad.display;

import ad.display.AdViewController.AdStatus;

public class DisplaySlidesListener implements AdViewCallback {
  public final AdViewController slider;

  /** Ctor. */
  public DisplaySlidesListener(final AdViewController slider) {
    this.slider = slider;
  }

  public void showSlides() {
    // Only the status change happens under the lock on the controller's state object;
    // triggerSlides runs after the lock is released.
    synchronized (AdViewController.getState(slider)) {
      slider.setStatus(AdStatus.DISPLAY_SLIDES);
    }
    AdViewController.triggerSlides(slider);
  }
}
