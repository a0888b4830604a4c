package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.DebtDao;
import app.debt.Contact;
import app.debt.AppSettings;
import app.debt.Debt;
import app.debt.DebtListFragment;
import app.debt.ContactListFragment;
import app.debt.Transaction;

import com.torrinor.pdm.paid.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * findViewByPosition returns null for rows that are not laid out, so column() and photo() rely on
 * this screen height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp") // room for every row
public class DebtListsTest {
    private Application app;
    private Contact alice;
    private Contact bob;
    private Contact carol;
    private Debt aliceDebt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are dropped so getInstance builds them anew for this test's application
        // and database.
        DebtDao.instance = null;
        AppSettings.instance = null;
        // the lists load in AsyncTasks: run them at once, their results on the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        alice = contact("Alice");
        bob = contact("Bob");
        carol = contact("Carol");
        // Alice's outstanding amount is 100 + (-40) = 60, which is why her rows show $60.00 and
        // the contact summary shows 60.00.
        aliceDebt = debt(alice, "100", "USD", true, false, 1);
        pay(aliceDebt, "-40");
        debt(bob, "30", "USD", false, false, 2);
        debt(carol, "20", "EUR", true, false, 3);
        // This settled debt is left out of every unsettled list, so Carol's USD rows never appear
        // there.
        debt(carol, "50", "USD", true, true, 4);
    }

    private Contact contact(String name) {
        Contact contact = new Contact();
        contact.name = name;
        DebtDao.getInstance(app).saveContact(contact);
        return contact;
    }

    private Debt debt(Contact contact, String amount, String currency, boolean owedToMe,
            boolean settled, int day) {
        Debt debt = new Debt();
        debt.contactId = contact.getId();
        debt.amount = amount;
        debt.currency = currency;
        debt.owedToMe = owedToMe;
        debt.settled = settled;
        // A fixed epoch plus one day per step, so the days 1 to 4 give the fixture debts creation
        // dates one day apart in a known order.
        debt.createdDate = new Date(1_600_000_000_000L + day * 86_400_000L);
        // Settled debts get a paid date, which allDebtsSettledLeavesTheDebtsAlreadySettled later
        // checks is left unchanged.
        debt.paidDate = settled ? new Date() : null;
        DebtDao.getInstance(app).saveDebt(debt);
        return debt;
    }

    private void pay(Debt debt, String amount) {
        Transaction payment = new Transaction();
        // The payment is linked through the debt's uuid, so it has to be read after saveDebt has
        // stored the debt.
        payment.debtId = debt.uuid;
        payment.amount = amount;
        payment.date = new Date();
        DebtDao.getInstance(app).savePayment(payment);
    }

    private static void idle() {
        // idleFor also runs tasks posted with a delay of up to 500 ms, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static DebtListPagerActivity pager(int tab) {
        // The extra selects the pager page the activity opens on: 0 is owed to me, 1 is owed by me
        // and 2 is the contact summary.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DebtListPagerActivity.class)
                .putExtra("com.torrinor.PDM.tab_position", tab);
        DebtListPagerActivity activity =
                Robolectric.buildActivity(DebtListPagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment page(DebtListPagerActivity activity, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds a page once the pager has created it.
        return activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.debt_list_pager_viewPager + ":" + tab);
    }

    /** The text of one view of each row, in list order. */
    private static List<String> column(Fragment fragment, int viewId) {
        // Reads the adapter's count, then the row views, so it throws on any row that is not laid
        // out instead of skipping it.
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.getLayoutManager().findViewByPosition(i)
                    .findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    private static void select(Fragment fragment, int spinnerId, int position) {
        ((Spinner) fragment.getView().findViewById(spinnerId)).setSelection(position);
        idle();
    }

    private static AlertDialog dialog(FragmentActivity activity, String tag) {
        // show() commits the DialogFragment in a transaction, so without this idle
        // findFragmentByTag returns null.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void pagerOpensTheAskedTabAndTabsMoveIt() {
        // Opening on tab 2 must also create the contact summary fragment at that position.
        DebtListPagerActivity activity = pager(2);
        assertEquals(2, DebtListPagerActivity.getViewPager(activity).getCurrentItem());
        assertTrue(page(activity, 2) instanceof ContactListFragment);

        ((TabLayout) activity.findViewById(R.id.debt_list_pager_tabLayout)).getTabAt(0).select();
        idle();
        assertEquals(0, DebtListPagerActivity.getViewPager(activity).getCurrentItem());
        assertTrue(page(activity, 0) instanceof DebtListFragment);
    }

    @Test
    public void listsComeBackAfterTheirStateIsParceled() {
        Intent intent = new Intent(app, DebtListPagerActivity.class)
                .putExtra("com.torrinor.PDM.tab_position", 1);
        ActivityController<DebtListPagerActivity> controller =
                Robolectric.buildActivity(DebtListPagerActivity.class, intent).setup();
        idle();
        Bundle state = new Bundle();
        // The state is saved from a stopped activity, in the same order the system uses.
        controller.pause().stop().saveInstanceState(state);
        // the system parcels the saved state of a stopped activity
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back makes any state that does not survive
        // parceling fail here instead of on a device.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);

        // setup(restored) passes the bundle to onCreate, so the pager brings back its fragments
        // from saved state and they have to load their lists again.
        DebtListPagerActivity activity =
                Robolectric.buildActivity(DebtListPagerActivity.class, intent).setup(restored).get();
        idle();
        assertEquals(List.of("Alice", "Carol"), column(page(activity, 0), R.id.debt_list_item_nameTextView));
        assertEquals(List.of("Alice", "Bob", "Carol (EUR)"),
                column(page(activity, 2), R.id.contact_list_item_nameTextView));
    }

    private static Drawable photo(Fragment fragment, int row) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        return ((ImageView) list.getLayoutManager().findViewByPosition(row)
                .findViewById(R.id.contact_list_item_photoImageView)).getDrawable();
    }

    @Test
    public void contactListShowsSortsAndOpensAContactsDebts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The image URI is written straight into the contacts table and points at an app drawable,
        // so Alice's row has a photo that resolves without a contacts provider.
        DebtDao.getInstance(app).db.execSQL("UPDATE contacts SET image_uri = ? WHERE name = 'Alice'",
                new Object[]{"android.resource://" + app.getPackageName() + "/" + R.drawable.ic_add});
        DebtListPagerActivity activity = pager(2);
        Fragment contacts = page(activity, 2);
        assertNotNull(photo(contacts, 0));
        // unsettled debts only, one row per contact and currency; the app's currency is USD
        assertEquals(List.of("Alice", "Bob", "Carol (EUR)"),
                column(contacts, R.id.contact_list_item_nameTextView));
        // Alice has 60 owed to me, Bob 30 owed by me and Carol 20 EUR owed to me; Carol's settled
        // 50 USD is not counted.
        assertEquals(List.of("60.00", "0.00", "20.00"),
                column(contacts, R.id.contact_list_item_owedToMeTextView));
        assertEquals(List.of("0.00", "30.00", "0.00"),
                column(contacts, R.id.contact_list_item_owedByMeTextView));
        String total = ((TextView) contacts.getView()
                .findViewById(R.id.debt_list_fragment_TotalTextView)).getText().toString();
        // Totals are per currency: EUR is 20, and USD is 60 owed to me minus 30 owed by me = 30.
        assertTrue(total, total.contains("€20.00") && total.contains("$30.00"));

        select(contacts, R.id.debt_sortBy_spinner, 1);
        // Bob, who has no photo, is now in the row that showed Alice's
        assertNull(photo(contacts, 0));
        select(contacts, R.id.debt_sortAscending_spinner, 1);
        // After the second spinner change the differences run from 60 down to -30, so a negative
        // difference is shown with a leading minus before the symbol.
        assertEquals(List.of("$60.00", "€20.00", "-$30.00"),
                column(contacts, R.id.contact_list_item_amountDifferenceTextView));

        RecyclerView list = contacts.getView().findViewById(R.id.recycler_view);
        // Row 0 is now Alice, so her debts are the ones the opened screen must list.
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebtListActivity.class.getName(), opened.getComponent().getClassName());

        DebtListActivity debts = Robolectric.buildActivity(DebtListActivity.class, opened).setup().get();
        idle();
        // DebtListActivity places its list fragment straight into android.R.id.content instead of
        // a pager.
        Fragment list2 = debts.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // the contact's own list names the side of each debt, not the contact
        assertEquals(List.of(app.getString(R.string.debtor_tab)),
                column(list2, R.id.debt_list_item_nameTextView));
        // Only Alice's unsettled USD debt is listed, at its outstanding 60.
        assertEquals(List.of("$60.00"), column(list2, R.id.debt_list_item_amountTextView));
    }

    @Test
    public void debtListShowsSortsFiltersAndTakesANewDebt() {
        DebtListPagerActivity activity = pager(0);
        Fragment owedToMe = page(activity, 0);
        // Tab 0 holds the unsettled debts owed to me; Bob's debt and Carol's settled one are left
        // out.
        assertEquals(List.of("Alice", "Carol"), column(owedToMe, R.id.debt_list_item_nameTextView));
        assertEquals(List.of("$60.00", "€20.00"), column(owedToMe, R.id.debt_list_item_amountTextView));
        String total = ((TextView) owedToMe.getView()
                .findViewById(R.id.debt_list_fragment_TotalTextView)).getText().toString();
        assertTrue(total, total.contains("€20.00") && total.contains("$60.00"));

        select(owedToMe, R.id.debt_sortAscending_spinner, 1);
        // The second option of the order spinner reverses the rows.
        assertEquals(List.of("Carol", "Alice"), column(owedToMe, R.id.debt_list_item_nameTextView));

        // filter "all" through the list picker: the settled debt comes in, marked paid
        owedToMe.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_filter_debts));
        AlertDialog filter = dialog(activity, "filter");
        // Item 2 is clicked before the positive button, because the choice only takes effect once
        // the dialog is confirmed.
        filter.getListView().performItemClick(null, 2, 2);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The settled Carol debt is now listed too, and its row shows the paid label instead of
        // the due label.
        assertEquals(List.of("Carol", "Carol", "Alice"),
                column(owedToMe, R.id.debt_list_item_nameTextView));
        String due = app.getString(R.string.debt_list_item_date_due);
        assertEquals(List.of(app.getString(R.string.debt_list_item_date_paid), due, due),
                column(owedToMe, R.id.debt_list_item_DuePaidTextView));

        // the add button opens the editor; the saved debt is put at the top of the list
        owedToMe.getView().findViewById(R.id.add_fab).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebtPagerActivity.class.getName(), editor.getComponent().getClassName());
        // The debtor extra is 1 when the editor is opened from the owed-to-me tab.
        assertEquals(1, editor.getIntExtra("com.torrinor.android.PDM.debtor", -1));
        // The editor's save is done here directly through the DAO, and the saved debt comes back
        // to the list as the editor's result.
        Debt added = debt(bob, "7", "USD", true, false, 5);
        // receiveResult calls the pager activity's onActivityResult with the editor's intent,
        // which must pass the result on to the list fragment.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("com.torrinor.PDM.debt_object", added));
        idle();
        assertEquals("$7.00", column(owedToMe, R.id.debt_list_item_amountTextView).get(0));

        // the creditor tab holds only the debt owed by me
        DebtListPagerActivity.getViewPager(activity).setCurrentItem(1);
        idle();
        assertEquals(List.of("Bob"), column(page(activity, 1), R.id.debt_list_item_nameTextView));
    }

    /** Opens a contact's USD debts under a paid filter and closes all the listed ones. */
    private Fragment closeAll(Contact contact, int paidState, int listed) {
        // Debt state 2 together with the given paid state chooses which of the contact's USD debts
        // are listed and then closed.
        Intent intent = new Intent(app, DebtListActivity.class)
                .putExtra("com.torrinor.android.PDM.contactID", contact.getId())
                .putExtra("com.torrinor.android.PDM.currency", "USD")
                .putExtra("com.torrinor.android.PDM.debt_state", 2)
                .putExtra("com.torrinor.android.PDM.paid_state", paidState);
        DebtListActivity activity = Robolectric.buildActivity(DebtListActivity.class, intent).setup().get();
        idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The row count is checked first so the close-all step is known to act on exactly these
        // rows.
        assertEquals(listed, list.getView().<RecyclerView>findViewById(R.id.recycler_view)
                .getAdapter().getItemCount());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_all_debts_settled));
        // The close only runs after the confirmation dialog's positive button is pressed.
        dialog(activity, "closeAllDebtsDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return list;
    }

    @Test
    public void allDebtsSettledLeavesTheDebtsAlreadySettled() {
        // With paid state 1 the search returns Carol's settled USD debt, which is the only one
        // closeAll(carol, 1, 1) lists.
        Debt settled = DebtDao.getInstance(app).searchDebts(carol.getId(), "USD", 2, 1, 0, true).get(0);
        closeAll(carol, 1, 1);
        // Closing an already settled debt must keep its paid date and add no closing payment.
        assertEquals(settled.paidDate, DebtDao.getInstance(app).getDebt(settled.uuid).paidDate);
        assertTrue(DebtDao.getInstance(app).getPayments(settled.uuid).isEmpty());
    }

    @Test
    public void allDebtsSettledClosesEachDebtWithATransaction() {
        // Without this permission the calendar event of a closed debt could not be deleted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Debt second = new Debt();
        second.contactId = alice.getId();
        second.amount = "15";
        second.currency = "USD";
        // A calendar event id on an unsettled debt, so closing it has to remove the event.
        second.calendarEventId = 7; // its calendar event
        DebtDao.getInstance(app).saveDebt(second);
        // Paid state 0 lists both of Alice's unsettled USD debts: the 100 USD one less its
        // payment, and the 15 USD one.
        Fragment list = closeAll(alice, 0, 2);

        // Once both are settled the unsettled list is empty and shows its hint.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.empty_view_hint).getVisibility());
        // Both debts are now returned by the settled search, each at zero outstanding with a
        // system closing payment.
        List<Debt> settled = DebtDao.getInstance(app).searchDebts(alice.getId(), "USD", 2, 1, 0, true);
        assertEquals(2, settled.size());
        for (Debt debt : settled) {
            assertTrue(debt.settled);
            assertEquals(0.0, debt.outstanding, 0.001);
            assertNull(debt.calendarEventId);
            String closing = app.getString(R.string.transaction_list_system_auto_close);
            assertTrue(DebtDao.getInstance(app).getPayments(debt.uuid).stream()
                    .anyMatch(payment -> closing.equals(payment.description)));
        }
        // The deleted URI is the Events content URI followed by id 7, so the event stored on the
        // debt is the one removed.
        assertEquals(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath("7").build(),
                shadowOf(app.getContentResolver()).getDeletedUris().get(0));
        // the other contacts' debts are untouched
        assertEquals(1, DebtDao.getInstance(app).searchDebts(carol.getId(), null, 2, 0, 0, true).size());
    }

    @Test
    public void csvExportWritesTheRowsIntoThePickedFolder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DebtListPagerActivity activity = pager(1);
        // The folder lives in app storage, and mkdirs must succeed so that the export has a known,
        // empty target.
        File folder = new File(app.getFilesDir(), "export");
        assertTrue(folder.mkdirs());

        // the debt list (owed by me), through the folder picker, which answers with its Uri
        page(activity, 1).onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_csv_export));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Mode 1 of the picker's intent is checked because the export needs a folder, not a file.
        assertEquals(1, pick.getIntExtra("nononsense.intent.MODE", -1));
        // The start path makes the picker open in the test folder, so pressing OK returns that
        // folder's Uri.
        pick.putExtra("nononsense.intent.START_PATH", folder.getPath());
        FilteredFilePickerActivity picker =
                Robolectric.buildActivity(FilteredFilePickerActivity.class, pick).setup().get();
        idle();
        picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own result intent goes back to the pager activity, which writes the export
        // into that folder.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The file name starts with "CSV-Export--" and ends in ".csv"; the part in between is not
        // checked.
        assertTrue(files[0].getName().matches("CSV-Export--.*\\.csv"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(2, lines.size());
        // The header has 10 quoted fields, counted by splitting on the "," between them.
        assertEquals(10, lines.get(0).split("\",\"").length);
        // The only data row is Bob's debt owed by me, labelled with the creditor tab's name.
        assertTrue(lines.get(1), lines.get(1).startsWith("\"" + app.getString(R.string.creditor_tab)
                + "\",\"Bob\""));
        // The file is deleted so that the second export is the only file in the folder when it is
        // read.
        assertTrue(files[0].delete());

        // the contact summary, five columns a row
        Fragment contacts = page(activity, 2);
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_csv_export));
        Intent pick2 = shadowOf(activity).getNextStartedActivity();
        // The same picker result is reused because the folder it names has not changed.
        shadowOf(activity).receiveResult(pick2, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        lines = Files.readAllLines(folder.listFiles()[0].toPath());
        // The summary writes raw decimal amounts such as 60.0 rather than currency-formatted text,
        // and a negative difference keeps its minus sign.
        assertEquals(List.of("\"name\",\"currency\",\"owed to me\",\"owed by me\",\"difference\"",
                "\"Alice\",\"USD\",\"60.0\",\"0.0\",\"60.0\"",
                "\"Bob\",\"USD\",\"0.0\",\"30.0\",\"-30.0\"",
                "\"Carol\",\"EUR\",\"20.0\",\"0.0\",\"20.0\""), lines);
    }
}
