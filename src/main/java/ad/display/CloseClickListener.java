/*
 * Handles the close button. If a fullscreen custom view is showing, a click only takes it down;
 * otherwise it calls the lifecycle helper's onReady and then dismisses the dialog.
 */
package ad.display;

import android.view.View;

import app.aidl.util.StringHelpers;

/**
 * Closes the dialog.
 */
public class CloseClickListener implements View.OnClickListener {
    public final AdWebChromeClient webChrome;
    public final MraidLifecycle dialogHelper;
    public final DialogOverlay dialog;

    public CloseClickListener(final AdWebChromeClient webChrome,
	    final MraidLifecycle dialogHelper, final DialogOverlay dialog) {
	this.webChrome = webChrome;
	this.dialogHelper = dialogHelper;
	this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
	try {
	    // Example: with video fullscreen, the first click closes the video and the dialog stays
	    // open; a later click reaches this block and dismisses it.
	    if (webChrome == null || webChrome.hideCustomViewIfShown() == false) {
		dialogHelper.onReady();
		dialog.dismiss();
	    }
	} catch (Exception ex) {
	    StringHelpers.logException(ex,
		    new StringBuilder("ADFDialogF->showResizedADFDialog->onClick: "));
	}
    }
}
