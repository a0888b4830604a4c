/*
 * Drives the debt editor end to end under Robolectric. Activities are built and resumed, text is
 * typed into the real views, and menu items, buttons and dialog buttons are clicked. The main
 * looper is drained after each action so that posted fragment and dialog work has run before
 * anything is checked. Results are read back through DebtDao, the activity's result code and
 * intent, and the calendar and contacts providers. The payments screen and the contact picker are
 * simulated by capturing the intent the editor starts and feeding a result back with
 * receiveResult.
 */
package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import app.data.DebtDao;

import com.torrinor.pdm.DebtPagerActivity;
import com.torrinor.pdm.HostStandIns;
import com.torrinor.pdm.NewDebtActivity;
import com.torrinor.pdm.TransactionListActivity;
import com.torrinor.pdm.paid.R;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DebtFragmentTest {
    private DebtDao dao;

    @Before
    public void setUp() {
        DebtDao.instance = null;
        AppSettings.instance = null;
        HostStandIns.install();
        // The DAO is created only after the singletons are cleared, so it binds to this test's
        // fresh database.
        dao = DebtDao.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragments and views
     * exist when it returns.
     */
    private static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The editor on screen: NewDebtActivity's only fragment, or the pager's current page. */
    private static DebtFragment editor(FragmentActivity activity) {
        // A pager keeps neighbouring pages alive, but only its current page has its menu visible,
        // so that flag picks the page the user sees.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DebtFragment && f.isMenuVisible()) {
                return (DebtFragment) f;
            }
        }
        return null;
    }

    private static void type(FragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The main looper is drained so that posted work, such as fragment transactions, dialogs being
     * shown or results being set, has run before the test looks; click and press below do the
     * same.
     */
    private static void menu(FragmentActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        // Gives null when no dialog fragment with that tag is attached, which lets a test check
        // whether a dialog was shown.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static void press(FragmentActivity activity, String tag, int button) {
        dialog(activity, tag).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores a contact and one EUR debt owed to me with no payments, ready to be opened in the
     * pager.
     */
    private Debt store(String name, String amount) {
        Contact contact = new Contact();
        contact.name = name;
        dao.saveContact(contact);
        Debt debt = new Debt();
        debt.contactId = contact.getId();
        debt.amount = amount;
        debt.currency = "EUR";
        debt.owedToMe = true;
        dao.saveDebt(debt);
        return debt;
    }

    private Intent open(Debt debt) {
        // The list state and sort values match the searchDebts call that editAndDeleteADebt uses
        // to choose the debt it opens.
        return new Intent().putExtra(DebtFragment.DEBT_ID, debt.uuid)
                .putExtra("com.torrinor.android.PDM.debt_state", 2)
                .putExtra("com.torrinor.android.PDM.paid_state", 0)
                .putExtra("com.torrinor.android.PDM.sort_by", 0)
                .putExtra("com.torrinor.android.PDM.sort_ascending", true);
    }

    private int count(Uri uri) {
        // Counts every row the provider returns for the URI, and the cursor is closed even if
        // getCount throws.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void addFromDebtListStoresTheDebt() {
        // the debt list's add button: no debt id, the side as an int
        DebtPagerActivity activity = start(DebtPagerActivity.class,
                new Intent().putExtra("com.torrinor.android.PDM.debtor", 0));
        type(activity, R.id.name, "Alice");
        type(activity, R.id.description, "lunch");
        type(activity, R.id.amount_owed_EditText, "25.50");
        menu(activity, R.id.menu_item_save_debt);

        // The side was sent as the int 0, which is saved as owed by me. The amount is stored as
        // typed, so it stays "25.50" rather than being reformatted.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Debt> stored = dao.searchDebts(null, null, 2, 2, 0, true);
        assertEquals(1, stored.size());
        assertEquals("Alice", stored.get(0).name);
        assertEquals("lunch", stored.get(0).note);
        assertEquals("25.50", stored.get(0).amount);
        assertFalse(stored.get(0).owedToMe);
    }

    @Test
    public void paymentsOpenedBeforeTheAmountIsTypedComeBackToTheEditor() {
        // AsyncTasks now run at once on the calling thread, so the payments list loads before the
        // test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DebtPagerActivity activity = start(DebtPagerActivity.class,
                new Intent().putExtra("com.torrinor.android.PDM.debtor", 0));
        type(activity, R.id.name, "Bea");
        // The payments screen is opened from an unsaved debt before any amount is typed, and the
        // intent it was started with is replayed into a real TransactionListActivity.
        click(activity, R.id.transaction_button);
        Intent paymentsIntent = shadowOf(activity).getNextStartedActivity();
        TransactionListActivity payments = start(TransactionListActivity.class, paymentsIntent);
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the still-empty payments screen produces the result that is delivered back to the
        // editor.
        menu(payments, R.id.menu_item_save);
        shadowOf(activity).receiveResult(paymentsIntent, Activity.RESULT_OK,
                shadowOf(payments).getResultIntent());
        // a payments screen saved before its list loaded sends no total
        shadowOf(activity).receiveResult(paymentsIntent, Activity.RESULT_OK, new Intent());
        // The amount typed after both results must be the one saved, so neither result may
        // overwrite the editor's fields.
        type(activity, R.id.amount_owed_EditText, "20");
        menu(activity, R.id.menu_item_save_debt);

        assertEquals("20", dao.searchDebts(null, null, 2, 2, 0, true).get(0).amount);
    }

    @Test
    public void saveRefusesAnEmptyNameOrAmount() {
        // Here the debtor extra is a boolean, while the debt list sends an int.
        NewDebtActivity activity = start(NewDebtActivity.class,
                new Intent().putExtra("com.torrinor.android.PDM.debtor", true));
        type(activity, R.id.amount_owed_EditText, "10");
        // With the amount filled in and no name, saving marks only the name field.
        menu(activity, R.id.menu_item_save_debt);
        assertNotNull(((EditText) activity.findViewById(R.id.name)).getError());

        type(activity, R.id.name, "Bob");
        type(activity, R.id.amount_owed_EditText, "");
        // Once a name is given its error is cleared and the empty amount is marked instead. The
        // activity stays open and nothing reaches the database.
        menu(activity, R.id.menu_item_save_debt);
        assertNull(((EditText) activity.findViewById(R.id.name)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.amount_owed_EditText)).getError());
        assertFalse(activity.isFinishing());
        assertTrue(dao.searchDebts(null, null, 2, 2, 0, true).isEmpty());
    }

    @Test
    public void fromAContactAsksTheSideFirst() {
        // This debt supplies an existing contact whose id is passed in, so the editor starts from
        // that contact.
        Debt other = store("Carol", "5");
        NewDebtActivity activity = start(NewDebtActivity.class, new Intent()
                .putExtra("com.torrinor.android.PDM.debtor", true)
                .putExtra("com.torrinor.android.PDM.contactID", other.contactId)
                .putExtra("com.torrinor.android.PDM.currency", "USD"));
        shadowOf(Looper.getMainLooper()).idle();
        // With a contact given, the editor first asks which side the debt is on. The saved debt
        // shows that list item 1 followed by the positive button means owed by me.
        AlertDialog question = dialog(activity, "debtor_or_creditor");
        shadowOf(question.getListView()).performItemClick(1);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.amount_owed_EditText, "7");
        menu(activity, R.id.menu_item_save_debt);

        // Searching by the contact and the USD currency from the intent finds the new debt, whose
        // name came from the contact and was not typed.
        Debt saved = dao.searchDebts(other.contactId, "USD", 2, 2, 0, true).get(0);
        assertEquals("Carol", saved.name);
        assertFalse(saved.owedToMe);
    }

    @Test
    public void editAndDeleteADebt() {
        store("Dan", "10");
        Debt second = store("Eve", "20");
        // The stored payments of the second debt sum to -5, so the different total returned later
        // shows which one the editor uses.
        Transaction payment = new Transaction();
        payment.debtId = second.uuid;
        payment.amount = "-5";
        payment.date = new java.util.Date();
        dao.savePayment(payment);

        // opened read-only at the first debt, paged to the second
        DebtPagerActivity activity = start(DebtPagerActivity.class, open(dao.searchDebts(null, null, 2, 0, 0, true).get(0)));
        // A debt opened from the list starts read-only, and its amount field stays disabled until
        // the edit item is used.
        assertFalse(activity.findViewById(R.id.amount_owed_EditText).isEnabled());
        // shared as a text message
        menu(activity, R.id.menu_item_message);
        // Sharing goes through a chooser that wraps a text intent whose body names the debt's
        // contact.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Dan"));
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.debt_view_pager)).setCurrentItem(1);
        // Paging to item 1 makes the second debt the current page, which editor() finds by its
        // visible menu.
        shadowOf(Looper.getMainLooper()).idle();
        DebtFragment page = editor(activity);
        assertEquals("Eve", page.debt.name);
        // the payments screen returns the new total, which becomes the balance
        page.transactionButton.performClick();
        // The payments screen is started for a result and is told which debt to show through the
        // debtID extra.
        ShadowActivity.IntentForResult payments = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(second.uuid, payments.intent.getSerializableExtra("com.torrinor.android.PDM.debtID"));
        shadowOf(activity).receiveResult(payments.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.torrinor.android.PDM.new_total", "-8"));
        // The returned total of "-8" becomes the balance, replacing the -5 that the stored payment
        // alone would give.
        assertEquals("-8", page.debt.balance);
        menu(activity, R.id.menu_item_edit_debt);
        // The amount input is enabled only after the edit item; saving then writes 30 and finishes
        // with RESULT_OK.
        assertTrue(page.amountInput.isEnabled());
        page.amountInput.setText("30");
        menu(activity, R.id.menu_item_save_debt);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("30", dao.getDebt(second.uuid).amount);

        activity = start(DebtPagerActivity.class, open(second));
        menu(activity, R.id.menu_item_edit_debt);
        // Delete is reached from edit mode and confirmed in deleteDebtDialog, after which the
        // activity finishes with result code 1011.
        menu(activity, R.id.menu_item_delete_debt);
        press(activity, "deleteDebtDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1011, shadowOf(activity).getResultCode());
        // Deleting removes the debt and its payments, and the contact that had no other debt can
        // no longer be found by name.
        assertEquals(1, dao.searchDebts(null, null, 2, 2, 0, true).size());
        assertTrue(dao.getPayments(second.uuid).isEmpty());
        assertNull(dao.getContactUuid("Eve"));
    }

    @Test
    public void dueDateMakesACalendarEventThatSettlingRemoves() {
        // Calendar permissions are granted so that the editor can write the due-date event and its
        // reminder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Debt debt = store("Fay", "100");
        DebtPagerActivity activity = start(DebtPagerActivity.class, open(debt));
        menu(activity, R.id.menu_item_edit_debt);

        // A due date three days ahead is chosen with the date dialog's DatePicker and confirmed.
        click(activity, R.id.date_due);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) dialog(activity, "datePickerDialog").findViewById(R.id.dialog_date_datePicker))
                .updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        press(activity, "datePickerDialog", DialogInterface.BUTTON_POSITIVE);
        // an incurred date after the due date is refused
        click(activity, R.id.date_incurred);
        // The incurred date moves to four days ahead, one day past the due date, and confirming it
        // must bring up dateErrorDialog.
        due.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog(activity, "datePickerDialog").findViewById(R.id.dialog_date_datePicker))
                .updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        press(activity, "datePickerDialog", DialogInterface.BUTTON_POSITIVE);
        assertNotNull(dialog(activity, "dateErrorDialog"));
        // Saving still goes through and stores the id of the calendar event made for the due date.
        menu(activity, R.id.menu_item_save_debt);

        Debt saved = dao.getDebt(debt.uuid);
        assertNotNull(saved.calendarEventId);
        Cursor event = activity.getContentResolver().query(eventUri(saved.calendarEventId), null, null, null, null);
        assertTrue(event.moveToFirst());
        assertEquals(1, event.getInt(event.getColumnIndex(CalendarContract.Events.ALL_DAY)));
        event.close();
        // The reminder count covers the whole provider, so exactly one row also rules out
        // duplicates.
        assertEquals(1, count(CalendarContract.Reminders.CONTENT_URI));

        // settling: the closing transaction, the settled box, the event gone
        activity = start(DebtPagerActivity.class, open(saved));
        // The settle button asks for confirmation in deleteOrPaidFragment. Confirming records one
        // payment of the full 100 as "-100" and marks the debt settled.
        click(activity, R.id.settle_debt_fab);
        press(activity, "deleteOrPaidFragment", DialogInterface.BUTTON_POSITIVE);
        List<Transaction> payments = dao.getPayments(debt.uuid);
        assertEquals(1, payments.size());
        assertEquals("-100", payments.get(0).amount);
        assertTrue(dao.getDebt(debt.uuid).settled);
        // the list is handed the settled debt with that payment in its balance
        assertEquals("-100", shadowOf(activity).getResultIntent()
                .<Debt>getParcelableExtra("com.torrinor.PDM.debt_object").balance);
        // After settling, no event or reminder is left anywhere in the calendar provider.
        assertEquals(0, count(CalendarContract.Events.CONTENT_URI));
        assertEquals(0, count(CalendarContract.Reminders.CONTENT_URI));
    }

    private static Uri eventUri(long id) {
        // Builds the URI of a single event row from its id.
        return android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
    }

    @Test
    public void pickedContactFillsTheNameAndKeepsThePhoto() {
        // The contacts permission lets the editor read the row of the picked contact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A contact with a display name and a thumbnail URI is inserted into the provider, and the
        // returned row URI becomes the pick result.
        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, "Gil Moss");
        person.put(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, "content://photos/7");
        Uri picked = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, person);
        // Registering an activity for ACTION_PICK on the contacts URI makes the pick intent
        // resolvable in the test's package manager.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new android.content.pm.ActivityInfo();
        picker.activityInfo.packageName = "com.android.contacts";
        picker.activityInfo.name = "ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), picker);

        // An empty intent opens the editor with no extras at all.
        NewDebtActivity activity = start(NewDebtActivity.class, new Intent());
        click(activity, R.id.debt_add_contact);
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // Returning the contact's URI as the result data fills the name field from its display
        // name.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Gil Moss", ((EditText) activity.findViewById(R.id.name)).getText().toString());

        type(activity, R.id.amount_owed_EditText, "3");
        menu(activity, R.id.menu_item_save_debt);
        // The contacts table is queried directly through the DAO's database to check that the
        // saved contact kept the picked thumbnail URI as image_uri.
        Cursor contact = dao.db.query("contacts", new String[]{"image_uri"}, "name = ?",
                new String[]{"Gil Moss"}, null, null, null);
        assertTrue(contact.moveToFirst());
        assertEquals("content://photos/7", contact.getString(0));
        contact.close();
    }
}
