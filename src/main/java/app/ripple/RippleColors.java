package app.ripple;

import com.torrinor.pdm.paid.R;

public final class RippleColors {
    /**
     * The ripple's colour where a RippleView sets no rv_color.
     */
    public static final int rippelColor = R.color.rippelColor;
}
