/*
 * Dialog click listener that ignores its constructor argument and every click.
 */
package app.debt;

import android.content.DialogInterface;

import com.torrinor.pdm.CustomPinActivity;

public class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener(CustomPinActivity customPinActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
