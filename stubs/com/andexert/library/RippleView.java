// Stand-in for com.andexert.library.RippleView of the ripple fork that Lollipin's keypad layout
// (view_keyboard_button) inflates; no registry serves that fork. A RelativeLayout that draws a
// growing circle from the touch point (or its centre) for rv_rippleDuration ms and then tells its
// RippleAnimationListener. app/ripple holds its gesture listener, frame invalidator and colour id.
package com.andexert.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.ripple.RippleColors;
import app.ripple.RippleGestureDetector;
import app.ripple.RippleInvalidator;

import com.torrinor.pdm.R;

public class RippleView extends RelativeLayout {
    private static final int FRAME_RATE = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Runnable invalidator = new RippleInvalidator(this);
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            endRipple();
        }
    };
    private final boolean centered;
    private final int rippleDuration;
    private final int ripplePadding;
    private float x;
    private float y;
    private long startTime = -1;
    private RippleAnimationListener rippleAnimationListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        // Only colour, centring, duration and padding are read from the attributes; the library's
        // RippleView also reads the alpha, frame rate, type and zoom attributes.
        paint.setColor(a.getColor(R.styleable.RippleView_rv_color,
                getResources().getColor(RippleColors.rippelColor)));
        paint.setAlpha(90);
        centered = a.getBoolean(R.styleable.RippleView_rv_centered, false);
        rippleDuration = a.getInt(R.styleable.RippleView_rv_rippleDuration, 400);
        ripplePadding = a.getDimensionPixelSize(R.styleable.RippleView_rv_ripplePadding, 0);
        a.recycle();
        gestureDetector = new GestureDetector(context, new RippleGestureDetector(this));
        setWillNotDraw(false);
    }

    public void setRippleAnimationListener(RippleAnimationListener rippleAnimationListener) {
        this.rippleAnimationListener = rippleAnimationListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (gestureDetector.onTouchEvent(event)) {
            animateRipple(event);
            sendClickEvent(this, false);
        }
        return true;
    }

    /** Starts a ripple at the event's point, unless one is running. */
    public void animateRipple(MotionEvent event) {
        if (startTime >= 0) {
            return;
        }
        x = centered ? getWidth() / 2f : event.getX();
        y = centered ? getHeight() / 2f : event.getY();
        startTime = SystemClock.uptimeMillis();
        postDelayed(finisher, rippleDuration);
        invalidate();
    }

    /** A tap is this view's click, a long press its long click. */
    public static void sendClickEvent(RippleView rippleView, boolean longClick) {
        if (longClick) {
            rippleView.performLongClick();
        } else {
            rippleView.performClick();
        }
    }

    private void endRipple() {
        startTime = -1;
        invalidate();
        if (rippleAnimationListener != null) {
            rippleAnimationListener.onRippleAnimationEnd();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (startTime >= 0) {
            float progress = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) rippleDuration);
            float radius = Math.max(0, Math.max(getWidth(), getHeight()) / 2f - ripplePadding);
            // The circle keeps alpha 90 for its whole growth; the library's RippleView lowers the
            // alpha as the ripple spreads.
            canvas.drawCircle(x, y, radius * progress, paint);
            postDelayed(invalidator, FRAME_RATE);
        }
    }
}
