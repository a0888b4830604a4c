/*
 * Fixed edition settings: the store, license type, and PIN and ad defaults. SettingsFragment reads
 * STORE to hide the rate button and LICENSE to hide the upgrade button.
 */
package app.debt;

public class AppEdition {
    public enum StoreType {
        AMAZON,
        GOOGLE,
        HUAWEI,
        INDUS,
        UNDERGROUND
    }
    public enum LicenseType {PAID, FREE}
    public enum PinState {ENABLED, DISABLED}
    public enum AdState {ENABLED, DISABLED}

    public static final StoreType STORE = StoreType.GOOGLE;

    public static final LicenseType LICENSE = LicenseType.PAID;

    public static final PinState DEFAULT_PIN_STATE = PinState.ENABLED;

    public static final AdState DEFAULT_AD_STATE = AdState.DISABLED;
}
