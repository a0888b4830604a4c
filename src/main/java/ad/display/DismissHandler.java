/*
 * Tears down a shown view when its dialog is dismissed. It hides the chrome client's custom view
 * and notifies an overlay view that implements DismissAware. It then empties the container and
 * reports a close to the presenter. An exception in any step is logged, and the later steps are
 * skipped.
 */
package ad.display;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import app.aidl.util.StringHelpers;

public class DismissHandler implements DialogInterface.OnDismissListener {
	public final AdWebChromeClient host;
	public final View overlayView;
	public final RelativeLayout container;
	public final MraidLifecycle presenter;
			
	public DismissHandler(final AdWebChromeClient outer, final View view, final RelativeLayout layout, final MraidLifecycle presenter) {
		this.host = outer;
		this.overlayView = view;
		this.container = layout;
		this.presenter = presenter;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try
		{
			if(host != null)
				host.hideCustomViewIfShown();

			if(overlayView instanceof DismissAware) {
				((DismissAware)overlayView).onDismissed();
			}

			container.removeAllViews();

			// A dismiss is a close, so the presenter hears a close, not an error.
			presenter.onClose();

		} catch(Exception e) {
	    	StringHelpers.logException(e, new StringBuilder("ADFDialogF->showResizedADFDialog->onDismiss: "));
		}
	}
}
