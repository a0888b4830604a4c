/*
 * Callback interface with one method, onRippleFrame, that takes no arguments and returns nothing.
 */
package app.ripple;

public interface RippleListener {
    void onRippleFrame();
}
