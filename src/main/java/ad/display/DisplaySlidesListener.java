package ad.display;

import ad.display.AdController2.AdStatus;

public class DisplaySlidesListener implements AdViewCallback {
  public final AdController2 slider;

  /** Ctor. */
  public DisplaySlidesListener(final AdController2 slider) {
    this.slider = slider;
  }

  public void showSlides() {
    // Status is set under the state lock; triggerSlides runs after the lock is released.
    synchronized (AdController2.getState(slider)) {
      slider.setStatus(AdStatus.DISPLAY_SLIDES);
    }
    AdController2.triggerSlides(slider);
  }
}
