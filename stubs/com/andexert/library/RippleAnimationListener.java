// Stand-in for the ripple fork (com.andexert.library, not served by any registry) that Lollipin's
// keypad uses: told when a RippleView's ripple has finished.
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
