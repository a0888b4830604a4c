package com.torrinor.pdm;

import android.appwidget.AppWidgetProvider;

/**
 * The home-screen widget that SettingsFragment enables in the free edition. Nothing says what it
 * shows, so it is the class alone.
 */
public class DebtManagerWidget extends AppWidgetProvider {
}
