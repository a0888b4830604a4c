package ad.display;

public class ClearAnimationTask implements Runnable {
  public final AdController2 slider;
  
  /** Ctor. */
  public ClearAnimationTask(final AdController2 slider) {
    this.slider = slider;
  }
  
  /**
   * Any failure, such as no ad view, is silently ignored.
   */
  @Override public void run() {
    try {
      slider.state.adView.clearAnimation();
    } catch (Exception e) {
      // NOP
    }
  }
}
