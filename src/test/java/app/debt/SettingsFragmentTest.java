package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import app.data.DebtDao;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.torrinor.pdm.CustomPinActivity;
import com.torrinor.pdm.R;
import com.torrinor.pdm.SettingsActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// Lollipin is instrumented so that its clock is Robolectric's, which the tests move on
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.github.orangegangsters.lollipin")
public class SettingsFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DebtDao.instance = null;
        AppSettings.instance = null;
    }

    @After
    public void tearDown() {
        // the lock is process-wide: leave no PIN for other tests
        LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle(0);
    }

    /** Taps the PIN screen's digit buttons as a finger would. */
    private static void enterPin(Activity pinScreen, int... digits) {
        int[] ids = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
                R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5};
        for (int digit : digits) {
            View button = pinScreen.findViewById(ids[digit]);
            float x = button.getWidth() / 2f;
            float y = button.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle(1000);
        }
    }

    /** Answers a PIN screen that the app started; returns its result code. */
    private static int answerPinScreen(Intent pinIntent, int type, int... digits) {
        assertEquals(CustomPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        assertEquals(type, pinIntent.getIntExtra("type", -1));
        CustomPinActivity pin =
                Robolectric.buildActivity(CustomPinActivity.class, pinIntent).setup().get();
        enterPin(pin, digits);
        assertTrue(pin.isFinishing());
        return shadowOf(pin).getResultCode();
    }

    /** Answers the PIN screen that the settings screen started, and hands back its result. */
    private static void answerPinScreen(SettingsActivity settings, int type, int... digits) {
        Intent pinIntent = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(pinIntent, answerPinScreen(pinIntent, type, digits), null);
        idle(0);
    }

    /** Leaves the app for a while and comes back; returns the screen that the app starts. */
    private static Intent comeBackAfter(ActivityController<SettingsActivity> settings, long millis) {
        settings.pause().stop();
        idle(millis);
        settings.restart().start().resume();
        return shadowOf(settings.get()).getNextStartedActivity();
    }

    @Test
    public void acceptStoresTheChosenCurrencyAndCancelDoesNot() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        String before = AppSettings.getInstance(app).currency;
        String chosen = before.equals("EUR") ? "JPY" : "EUR";
        select(settings, R.id.currencies_spinner,
                Arrays.asList(CurrencyCatalog.getInstance().currencyCodes).indexOf(chosen));

        shadowOf(settings).clickMenuItem(R.id.menu_item_cancel_settings);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(before, AppSettings.getInstance(app).currency);

        settings = Robolectric.setupActivity(SettingsActivity.class);
        select(settings, R.id.currencies_spinner,
                Arrays.asList(CurrencyCatalog.getInstance().currencyCodes).indexOf(chosen));
        shadowOf(settings).clickMenuItem(R.id.menu_item_accept_settings);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(chosen, AppSettings.getInstance(app).currency);
        assertEquals(chosen, app.getSharedPreferences("MySettingsFile", 0).getString("currency", null));
    }

    @Test
    public void rateOpensTheStoreUrlAndThePaidEditionHidesTheUpgradeButton() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.upgrade_button).getVisibility());
        settings.findViewById(R.id.rate_app_button).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(settings.getString(R.string.url), rate.getDataString());
    }

    @Test
    public void aPinSetOnThePinScreenIsAskedForAfterTheTimeoutUntilRemoved() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        select(settings, R.id.pin_timeout_spinner, 2); // 30 seconds
        settings.findViewById(R.id.enable_pin_button).performClick();
        answerPinScreen(settings, 0, 1, 2, 3, 4, 1, 2, 3, 4); // the PIN, then again to confirm
        assertTrue(LockManager.getInstance().getAppLock().isPasscodeSet());
        assertTrue(settings.findViewById(R.id.disable_pin_button).isEnabled());
        // the dialog that follows offers to share the settings text
        DialogFragment offer = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("PinEnabledDialog");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.settings_intent_text), share.getStringExtra(Intent.EXTRA_TEXT));

        assertNull(comeBackAfter(controller, 10_000));
        Intent lock = comeBackAfter(controller, 31_000);
        assertEquals(Activity.RESULT_OK, answerPinScreen(lock, 4, 1, 2, 3, 4)); // AppLock.UNLOCK_PIN

        settings.findViewById(R.id.disable_pin_button).performClick();
        answerPinScreen(settings, 1, 1, 2, 3, 4);
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
        assertFalse(settings.findViewById(R.id.disable_pin_button).isEnabled());
        assertNull(comeBackAfter(controller, 31_000));
    }

    @Test
    public void aBackupCopiesTheDatabaseAndARestoreBringsItsDebtsBack() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DebtDao dao = DebtDao.getInstance(app);
        Account contact = new Account();
        contact.name = "Ann";
        dao.saveContact(contact);
        Debt kept = new Debt();
        kept.contactId = contact.getId();
        kept.amount = "25";
        kept.currency = "EUR";
        dao.saveDebt(kept);

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        File folder = new File(app.getExternalFilesDir(null), "backups");
        folder.mkdirs();
        settings.findViewById(R.id.export_db_button).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(1, picker.getIntExtra("nononsense.intent.MODE", -1)); // a folder
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(app, "com.torrinor.pdm.provider", folder)));
        File[] backups = folder.listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("DebtDB-v8--"));

        Debt later = new Debt();
        later.contactId = contact.getId();
        later.amount = "40";
        later.currency = "EUR";
        dao.saveDebt(later);
        assertEquals(2, dao.searchDebts(null, null, 2, 2, 0, true).size());

        settings.findViewById(R.id.import_db_button).performClick();
        picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, picker.getIntExtra("nononsense.intent.MODE", -1)); // a file
        Uri backup = FileProvider.getUriForFile(app, "com.torrinor.pdm.provider", backups[0]);
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(backup));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        java.util.List<Debt> restored = dao.searchDebts(null, null, 2, 2, 0, true);
        assertEquals(1, restored.size());
        assertEquals(kept.uuid, restored.get(0).uuid);
    }
}
