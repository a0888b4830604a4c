/*
 * Runnable that clears the animation on the controller's ad view; any exception, such as a null
 * view, is swallowed.
 */
package ad.display;

public class ClearAnimationTask implements Runnable {
  public final AdViewController slider;
  
  /** Ctor. */
  public ClearAnimationTask(final AdViewController slider) {
    this.slider = slider;
  }
  
  @Override public void run() {
    try {
      slider.state.adView.clearAnimation();
    } catch (Exception e) {
      // NOP
    }
  }
}
