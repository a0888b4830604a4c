/*
 * Animation callback for the slide-out step of a view switch: when the animation ends it clears
 * the animation from the view given at construction. It logs at start and at end.
 */
package ad.display;

import android.view.View;
import android.view.animation.Animation;

public class SlideOutAnimationListener implements Animation.AnimationListener {
    public final View view;

    public SlideOutAnimationListener(AdManager animationManager, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Logger2.debug("did start animation (Slide Out)");
        this.view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger2.debug("will start animation (Slide Out)");
    }
}
