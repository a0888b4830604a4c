/*
 * Gesture listener for a RippleView that starts the ripple animation and sends a long click when a
 * long press is detected. It reports taps and double taps as handled, so the detector goes on to
 * deliver the later events in the sequence.
 */
package app.ripple;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.andexert.library.RippleView;

public class RippleGestureDetector extends GestureDetector.SimpleOnGestureListener {
    public final RippleView rippleView;

    public RippleGestureDetector(RippleView rippleView) {
        this.rippleView = rippleView;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        // Order matters: the ripple starts first, then the long click is sent.
        rippleView.animateRipple(event);
        RippleView.sendClickEvent(rippleView, true);
    }

    /**
     * Returning true marks the gesture as handled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}
