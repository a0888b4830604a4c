package com.torrinor.pdm;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

/**
 * Hosts the debt editor for a new debt and returns the saved debt.
 */
public class NewDebtActivity extends PinCompatActivity {
}
