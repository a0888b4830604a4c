/*
 * Robolectric tests that drive the settings screen the way a user would. They cover a currency
 * choice that is stored on accept and dropped on cancel, with the home screen's totals following
 * it, and the rate and upgrade buttons. They also cover a PIN set through the Lollipin PIN screen,
 * asked for after the chosen timeout and then removed, plus a database backup and restore through
 * a picker. The private helpers tap spinners and PIN buttons, hand PIN results back and leave and
 * re-enter the app, all by running the paused main looper forward with idle. Each test starts from
 * cleared DAO and settings singletons, and tearDown removes any PIN afterwards.
 */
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
import android.widget.TextView;

import app.data.DebtDao;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.torrinor.pdm.CustomPinActivity;
import com.torrinor.pdm.MainActivity;
import com.torrinor.pdm.R;
import com.torrinor.pdm.SettingsActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

// Lollipin is instrumented so that its clock is Robolectric's, which the tests move on
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.github.orangegangsters.lollipin")
public class SettingsFragmentTest {
    /**
     * The Robolectric application, fetched again before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing both singletons makes the next getInstance build fresh ones for this test's
        // application, so no debts or settings carry over from an earlier test.
        DebtDao.instance = null;
        AppSettings.instance = null;
    }

    @After
    public void tearDown() {
        // the lock is process-wide: leave no PIN for other tests
        LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();
    }

    /**
     * Runs main-looper tasks that fall due within the given time and moves the clock forward by
     * it; idle(0) runs only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The spinner's selection callback goes through the looper, so it must run before the
        // caller checks any effect.
        idle(0);
    }

    /** Taps the PIN screen's digit buttons as a finger would. */
    private static void enterPin(Activity pinScreen, int... digits) {
        // Indexed by digit, so ids[3] is button 3; only digits 0 to 5 have an entry, and a larger
        // digit throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
                R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5};
        for (int digit : digits) {
            View button = pinScreen.findViewById(ids[digit]);
            // A down and an up at the button's centre, 50 ms apart, make a tap that lands inside
            // the view's bounds.
            float x = button.getWidth() / 2f;
            float y = button.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // A second of looper time after each digit lets any work the PIN screen posts run
            // before the next tap.
            idle(1000);
        }
    }

    /** Answers a PIN screen that the app started; returns its result code. */
    private static int answerPinScreen(Intent pinIntent, int type, int... digits) {
        // The default of -1 makes a missing "type" extra fail the check instead of matching by
        // chance.
        assertEquals(CustomPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        assertEquals(type, pinIntent.getIntExtra("type", -1));
        CustomPinActivity pin =
                Robolectric.buildActivity(CustomPinActivity.class, pinIntent).setup().get();
        enterPin(pin, digits);
        // The PIN screen finishes itself once the digits are accepted, and its result code is what
        // the app would be handed.
        assertTrue(pin.isFinishing());
        return shadowOf(pin).getResultCode();
    }

    /** Answers the PIN screen that the settings screen started, and hands back its result. */
    private static void answerPinScreen(SettingsActivity settings, int type, int... digits) {
        // Takes the most recent intent started by settings, so call it straight after the click
        // that opened the PIN screen.
        Intent pinIntent = shadowOf(settings).getNextStartedActivity();
        // Passes the PIN screen's result back into settings as the framework would on return.
        shadowOf(settings).receiveResult(pinIntent, answerPinScreen(pinIntent, type, digits), null);
        idle(0);
    }

    /** Leaves the app for a while and comes back; returns the screen that the app starts. */
    private static Intent comeBackAfter(ActivityController<SettingsActivity> settings, long millis) {
        // Pausing, stopping and restarting mimics leaving the app; the lock checks the time away
        // on return, and the result is null when no screen was started.
        settings.pause().stop();
        idle(millis);
        settings.restart().start().resume();
        return shadowOf(settings.get()).getNextStartedActivity();
    }

    @Test
    public void acceptStoresTheChosenCurrencyForTheHomeScreenAndCancelDoesNot() {
        // AsyncTasks run inline, so the totals are loaded by the time the test reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the home screen's totals load
        String before = AppSettings.getInstance(app).currency;
        // Picks a currency different from the stored one so the change shows: a stored EUR gives
        // JPY, anything else gives EUR.
        String chosen = before.equals("EUR") ? "JPY" : "EUR";
        Contact contact = new Contact();
        contact.name = "Ann";
        DebtDao.getInstance(app).saveContact(contact);
        Debt debt = new Debt();
        // The debt is in the chosen currency, so once that becomes the setting the home total
        // shows it with that currency's symbol.
        debt.contactId = contact.getId();
        debt.amount = "500";
        debt.currency = chosen;
        debt.owedToMe = true;
        DebtDao.getInstance(app).saveDebt(debt);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        TextView owedToMe = home.get().findViewById(R.id.main_totalOwedToMe_textView);
        String shownBefore = owedToMe.getText().toString();
        // The position is the code's index in the catalog's array, which the test takes as the
        // spinner's order.
        int position = Arrays.asList(CurrencyCatalog.getInstance().currencyCodes).indexOf(chosen);

        shadowOf(home.get()).clickMenuItem(R.id.menu_item_settings);
        Intent toSettings = shadowOf(home.get()).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        select(settings, R.id.currencies_spinner, position);
        // Cancel must leave RESULT_CANCELED and the stored currency unchanged, even though the
        // spinner moved.
        shadowOf(settings).clickMenuItem(R.id.menu_item_cancel_settings);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(before, AppSettings.getInstance(app).currency);

        // A new settings screen from the same intent starts again from the stored value before the
        // accept path is tried.
        settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        select(settings, R.id.currencies_spinner, position);
        shadowOf(settings).clickMenuItem(R.id.menu_item_accept_settings);
        assertTrue(settings.isFinishing());
        assertEquals(chosen, AppSettings.getInstance(app).currency);
        // Accept also writes the code to the "MySettingsFile" preferences under the "currency"
        // key.
        assertEquals(chosen, app.getSharedPreferences("MySettingsFile", 0).getString("currency", null));

        // Home is stopped while it receives the result, as when settings covered it, then resumed
        // so it reloads its totals.
        home.pause().stop();
        shadowOf(home.get()).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
        home.restart().start().resume();
        idle(0);
        // The total must now differ from before, start with the chosen currency's symbol and
        // include the 500.
        assertFalse(shownBefore.equals(owedToMe.getText().toString()));
        assertTrue(owedToMe.getText().toString().startsWith(java.util.Currency.getInstance(chosen).getSymbol()));
        assertTrue(owedToMe.getText().toString().contains("500"));
    }

    @Test
    public void rateOpensTheStoreUrlAndThePaidEditionHidesTheUpgradeButton() {
        // The upgrade button is gone in the build these tests run against.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.upgrade_button).getVisibility());
        settings.findViewById(R.id.rate_app_button).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens an ACTION_VIEW intent on the R.string.url address.
        assertEquals(settings.getString(R.string.url), rate.getDataString());
    }

    @Test
    public void aPinSetOnThePinScreenIsAskedForAfterTheTimeoutUntilRemoved() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        select(settings, R.id.pin_timeout_spinner, 2); // 30 seconds
        // The enable button starts the PIN screen with type 0, which takes the new PIN twice.
        settings.findViewById(R.id.enable_pin_button).performClick();
        answerPinScreen(settings, 0, 1, 2, 3, 4, 1, 2, 3, 4); // the PIN, then again to confirm
        // After confirmation a passcode exists and removal becomes possible.
        assertTrue(LockManager.getInstance().getAppLock().isPasscodeSet());
        assertTrue(settings.findViewById(R.id.disable_pin_button).isEnabled());
        // the dialog that follows offers to share the settings text
        DialogFragment offer = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("PinEnabledDialog");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The started intent wraps the share intent in EXTRA_INTENT, and that inner intent carries
        // the settings text.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(settings.getString(R.string.settings_intent_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // With a 30 s timeout, 10 s away starts no lock screen, while 31 s away starts the PIN
        // screen.
        assertNull(comeBackAfter(controller, 10_000));
        Intent lock = comeBackAfter(controller, 31_000);
        assertEquals(Activity.RESULT_OK, answerPinScreen(lock, 4, 1, 2, 3, 4)); // AppLock.UNLOCK_PIN

        // Removal asks for the current PIN with type 1; afterwards there is no passcode, and even
        // 31 s away starts nothing.
        settings.findViewById(R.id.disable_pin_button).performClick();
        answerPinScreen(settings, 1, 1, 2, 3, 4);
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
        assertFalse(settings.findViewById(R.id.disable_pin_button).isEnabled());
        assertNull(comeBackAfter(controller, 31_000));
    }

    @Test
    public void aBackupCopiesTheDatabaseAndARestoreBringsItsDebtsBack() {
        // Storage permissions are granted up front so export and import run without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        DebtDao dao = DebtDao.getInstance(app);
        Contact contact = new Contact();
        contact.name = "Ann";
        dao.saveContact(contact);
        Debt kept = new Debt();
        kept.contactId = contact.getId();
        kept.amount = "25";
        kept.currency = "EUR";
        dao.saveDebt(kept);

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The backups folder sits in the app's external files directory, reached through the
        // FileProvider authority, and is made before the export needs it.
        File folder = new File(app.getExternalFilesDir(null), "backups");
        folder.mkdirs();
        settings.findViewById(R.id.export_db_button).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(1, picker.getIntExtra("nononsense.intent.MODE", -1)); // a folder
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(app, "com.torrinor.pdm.provider", folder)));
        File[] backups = folder.listFiles();
        // Exactly one backup file is written, named with the "DebtDB-v8--" prefix.
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().startsWith("DebtDB-v8--"));

        // A debt saved after the backup, which the restore must remove.
        Debt later = new Debt();
        later.contactId = contact.getId();
        later.amount = "40";
        later.currency = "EUR";
        dao.saveDebt(later);
        // Both debts are present before the restore.
        assertEquals(2, dao.searchDebts(null, null, 2, 2, 0, true).size());

        settings.findViewById(R.id.import_db_button).performClick();
        picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(0, picker.getIntExtra("nononsense.intent.MODE", -1)); // a file
        Uri backup = FileProvider.getUriForFile(app, "com.torrinor.pdm.provider", backups[0]);
        // Choosing the backup file opens a confirm dialog, and its positive button runs the
        // restore.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(backup));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        java.util.List<Debt> restored = dao.searchDebts(null, null, 2, 2, 0, true);
        assertEquals(1, restored.size());
        // Only the debt that existed at backup time remains, with the same uuid.
        assertEquals(kept.uuid, restored.get(0).uuid);
    }

    @Test
    public void aBackupThatCannotBeWrittenIsReportedAsFailed() {
        // Only the write permission is granted, enough for the export path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creating the DAO makes sure the database exists before the export copies it.
        DebtDao.getInstance(app);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        File folder = new File(app.getExternalFilesDir(null), "backups");
        // the backup's name is taken by a folder, whichever second it is written in
        SimpleDateFormat stamp = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
        // Covers the 30 seconds from now: if the export runs at :05, directories for :05 to :34
        // already stand at every name it could use in that window, so the copy cannot create the
        // file.
        for (int second = 0; second < 30; second++) {
            new File(folder, "DebtDB-v8--" + stamp.format(new Date(System.currentTimeMillis() + second * 1000L)) + ".db").mkdirs();
        }
        settings.findViewById(R.id.export_db_button).performClick();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(app, "com.torrinor.pdm.provider", folder)));
        // The failed export shows a toast with R.string.failed.
        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    }
}
