package com.torrinor.pdm;

import android.app.AlertDialog;

import app.debt.EmptyDialogListener;

import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;

/**
 * The PIN screen: Lollipin's keypad, which sets, changes, removes or checks the PIN as the intent's
 * "type" extra says (AppLock.ENABLE_PINLOCK 0, DISABLE_PINLOCK 1, CHANGE_PIN 2, UNLOCK_PIN 4) and
 * finishes with RESULT_OK once done.
 */
public class CustomPinActivity extends AppLockActivity {

    @Override
    public void showForgotDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.lp_pin_forgot_dialog_title)
                .setMessage(R.string.lp_pin_forgot_dialog_content)
                .setPositiveButton(R.string.lp_pin_forgot_dialog_positive, new EmptyDialogListener(this))
                .show();
    }

    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int attempts) {
    }
}
