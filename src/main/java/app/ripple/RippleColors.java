package app.ripple;

public final class RippleColors {
    /**
     * Literal resource id; it goes stale if generated resource ids change.
     */
    public static final int rippelColor = 2131099768;
}
