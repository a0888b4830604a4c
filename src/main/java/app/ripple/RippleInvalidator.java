/*
 * Runnable that redraws its RippleView by invalidating it, for callers that post a redraw rather
 * than drawing immediately.
 */
package app.ripple;

import com.andexert.library.RippleView;

public class RippleInvalidator implements Runnable {
    public final RippleView rippleView;

    public RippleInvalidator(RippleView rippleView) {
        this.rippleView = rippleView;
    }

    @Override
    public void run() {
        rippleView.invalidate();
    }
}
