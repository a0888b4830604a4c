package com.torrinor.pdm;

import android.app.Application;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;

/**
 * Turns Lollipin's PIN lock on when the app starts, with CustomPinActivity as its PIN screen: the
 * activities that extend PinCompatActivity then ask for the PIN, once one is set, when the app
 * comes back after the lock's timeout.
 */
public class DebtManagerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LockManager.getInstance().enableAppLock(this, CustomPinActivity.class);
    }
}
