package ad.display;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a view so that touches stop there and never reach what lies beneath it.
 */
public class TouchConsumer implements View.OnTouchListener {
	public TouchConsumer(AdWebChromeClient host) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {
    	return true; //consume the touch so it doesn't propagate
    }
}
