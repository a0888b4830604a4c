/*
 * Handles the back key for an ad dialog by closing layers from the top down. A fullscreen custom
 * view is closed first, then anything the dialog view handles itself; otherwise the lifecycle
 * helper's onReady is called.
 */
package ad.display;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import app.aidl.util.StringHelpers;

/**
 * Handles the back key.
 */
public class BackKeyListener implements View.OnKeyListener {
    public final AdWebChromeClient webChrome;
    public final ImageButton closeButton;
    public final View dialogView;
    public final MraidLifecycle dialogHelper;

    public BackKeyListener(final AdWebChromeClient webChrome,
	    final ImageButton closeButton, final View dialogView,
	    final MraidLifecycle dialogHelper) {
	this.webChrome = webChrome;
	this.closeButton = closeButton;
	this.dialogView = dialogView;
	this.dialogHelper = dialogHelper;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
	// Only the key release acts, so one press is handled once; the press itself is not consumed.
	if (keyCode == KeyEvent.KEYCODE_BACK
		&& event.getAction() == KeyEvent.ACTION_UP) {
	    try {
		// When a fullscreen view was just closed, the key is consumed and the close button is
		// raised back on top.
		if (webChrome != null && webChrome.hideCustomViewIfShown()) {
		    closeButton.bringToFront();
		    return true;
		}
		// A DismissAware dialog view may consume the key itself, for example to step back inside
		// its own content.
		if (dialogView instanceof DismissAware) {
		    if (((DismissAware) dialogView).handleBackPressed()) {
			closeButton.bringToFront();
			return true;
		    }
		}
		// After onReady the method still returns false, so the key is not consumed and default
		// handling continues.
		dialogHelper.onReady();
	    } catch (Exception ex) {
		StringHelpers.logException(ex,
			new StringBuilder("ADFDialogF->showResizedADFDialog->onKey: "));
	    }
	}
	return false;
    }
}
