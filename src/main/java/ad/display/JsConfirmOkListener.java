/*
 * Dialog button handler that dismisses the dialog and confirms the pending JsResult, so the
 * waiting JavaScript dialog call resolves as accepted.
 */
package ad.display;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsConfirmOkListener implements DialogInterface.OnClickListener {
    public final JsResult result;

    public JsConfirmOkListener(AdWebChromeClient adWebChromeClient, JsResult jsResult) {
        this.result = jsResult;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
        this.result.confirm();
    }
}
