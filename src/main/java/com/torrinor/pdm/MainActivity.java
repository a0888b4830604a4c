/*
 * Inflates activity_main and puts a MainFragment into its fragment_container.
 */
package com.torrinor.pdm;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import app.debt.MainFragment;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

/** The home screen: hosts app.debt.MainFragment. */
public class MainActivity extends PinCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fm = getSupportFragmentManager();
        // Checks the container rather than savedInstanceState, so a restored fragment is kept and
        // a second one is never added.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction().add(R.id.fragment_container, new MainFragment()).commit();
        }
    }
}
