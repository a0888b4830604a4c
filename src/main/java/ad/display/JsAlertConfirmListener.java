/*
 * Dialog button handler that dismisses the dialog and confirms the pending JsResult, so the page's
 * waiting JavaScript alert returns.
 */
package ad.display;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsAlertConfirmListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public JsAlertConfirmListener(AdWebChromeClient adWebChromeClient, JsResult jsResult) {
        this.result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
        this.result.confirm();
    }
}
