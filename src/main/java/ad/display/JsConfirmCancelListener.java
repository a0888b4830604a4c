/*
 * Dialog button handler that dismisses the dialog and cancels the pending JsResult, so the waiting
 * JavaScript dialog call resolves as declined.
 */
package ad.display;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsConfirmCancelListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public JsConfirmCancelListener(AdWebChromeClient adWebChromeClient, JsResult jsResult) {
        this.result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
        this.result.cancel();
    }
}
