/*
 * Robolectric tests of the transaction list screen for a single debt. They cover adding payments
 * through the FAB dialog and the running balance, save versus cancel, editing by tap and deleting
 * by long press, and a screen rebuilt before its payments finish loading. Each test starts from a
 * fresh DAO holding one contact and a 100 USD debt owed to the user. open starts the screen in
 * editing mode for that debt, and addPayment drives the dialog, with the main looper drained after
 * each step so the UI has caught up.
 */
package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.torrinor.pdm.TransactionListActivity;
import com.torrinor.pdm.paid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.data.DebtDao;
import app.dialog.MessageDialogFragment;
import app.dialog.TransactionDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class TransactionListFragmentTest {
    /**
     * A fresh DAO for each test, reset in setUp.
     */
    private DebtDao dao;
    /**
     * The 100 USD debt that every test opens.
     */
    private Debt debt;

    @Before
    public void setUp() {
        // AsyncTasks run inline so payments load at once; one test replaces this to hold the loads
        // back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DebtDao.instance = null;
        dao = DebtDao.getInstance(RuntimeEnvironment.getApplication());
        Contact contact = new Contact();
        contact.name = "Ann";
        dao.saveContact(contact);
        debt = new Debt();
        debt.contactId = contact.id;
        debt.amount = "100";
        debt.currency = "USD";
        debt.owedToMe = true;
        dao.saveDebt(debt);
    }

    private Activity open() {
        Activity activity = Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.newEditingIntent(RuntimeEnvironment.getApplication(), debt))
                .setup().get();
        // Draining the looper lets the screen fill its list and balance before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the dialog with the FAB, fills it and presses OK; returns the dialog. */
    private TransactionDialogFragment addPayment(Activity activity, String amount, int typeId) {
        activity.findViewById(R.id.add_transaction_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same "newTransactionDialog" tag is used both for adding a payment and for editing
        // one.
        TransactionDialogFragment dialog = (TransactionDialogFragment)
                ((TransactionListActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag("newTransactionDialog");
        ((EditText) dialog.getView().findViewById(R.id.amount_EditText)).setText(amount);
        ((RadioGroup) dialog.getView().findViewById(R.id.transactionType_RadioGroup)).check(typeId);
        // OK validates the amount, and only an accepted amount adds a row; the dialog is returned
        // so a caller can check a refusal.
        dialog.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void paymentsAddedThroughTheScreenAreSavedAndChangeTheBalance() {
        Activity activity = open();
        assertEquals(View.GONE, activity.findViewById(
                R.id.transaction_list_fragment_adView_bottom).getVisibility());
        // A decrease lowers the balance and an increase raises it: 100 - 30 + 20 - 5.50 = 84.50,
        // shown with $ for USD.
        addPayment(activity, "30", R.id.decrease_RadioButton);
        addPayment(activity, "20", R.id.increase_RadioButton);
        addPayment(activity, "5.50", R.id.decrease_RadioButton);
        assertEquals("$84.50", ((android.widget.TextView) activity.findViewById(
                R.id.transaction_list_fragment_balanceTextView)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_item_save);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // new_total holds the net change as a string, -30 + 20 - 5.50 = -15.50.
        assertEquals("-15.50", shadowOf(activity).getResultIntent()
                .getStringExtra("com.torrinor.android.PDM.new_total"));
        // Only after save does the stored debt show 84.5 outstanding and three payments.
        assertEquals(84.5, dao.getDebt(debt.uuid).outstanding, 0.001);
        assertEquals(3, dao.getPayments(debt.uuid).size());
    }

    @Test
    public void turnedBeforeThePaymentsLoadItStillShowsThem() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are queued instead of run, so the recreate below happens while the first load is
        // still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<TransactionListActivity> controller = Robolectric.buildActivity(
                TransactionListActivity.class,
                TransactionListActivity.newEditingIntent(RuntimeEnvironment.getApplication(), debt)).setup();
        controller.recreate(); // before the load ran
        // The queued loads run only after recreation, yet the new screen must still show the
        // unchanged $100.00 balance.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$100.00", ((android.widget.TextView) controller.get().findViewById(
                R.id.transaction_list_fragment_balanceTextView)).getText().toString());
    }

    @Test
    public void emptyAmountIsRefusedAndCancelWritesNothing() {
        Activity activity = open();
        // An empty amount sets the required-amount error and keeps the dialog open.
        TransactionDialogFragment dialog = addPayment(activity, "", R.id.decrease_RadioButton);
        assertEquals(activity.getString(R.string.transaction_list_dialog_amount_required_error),
                dialog.amountEditText.getError().toString());
        assertTrue(dialog.isAdded());

        dialog.amountEditText.setText("12");
        dialog.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.transaction_recycler_view);
        // The corrected payment appears as one row, held by the screen only until save.
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_item_cancel);
        assertTrue(activity.isFinishing());
        // Cancel finishes the screen without writing any payment.
        assertEquals(0, dao.getPayments(debt.uuid).size());
    }

    @Test
    public void editedAndDeletedPaymentsAreWrittenOnSave() {
        // Stored payments use negative amount strings with type "0".
        String[] amounts = {"-10", "-40"};
        for (int i = 0; i < amounts.length; i++) {
            Transaction payment = new Transaction();
            payment.debtId = debt.uuid;
            payment.amount = amounts[i];
            payment.type = "0";
            payment.date = new Date(i * 1000L); // the list shows the newest, -40, first
            dao.savePayment(payment);
        }
        Activity activity = open();

        RecyclerView list = activity.findViewById(R.id.transaction_recycler_view);
        // a tap opens the payment in the dialog; OK replaces its row
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransactionDialogFragment dialog = (TransactionDialogFragment)
                ((TransactionListActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag("newTransactionDialog");
        dialog.amountEditText.setText("25");
        dialog.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays 2 because the edit replaced a row instead of adding one.
        assertEquals(2, list.getAdapter().getItemCount());

        // Position 0 is long-pressed; since only -25 remains after save, the deleted row is the
        // -40 payment.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogFragment confirm = (MessageDialogFragment)
                ((TransactionListActivity) activity).getSupportFragmentManager()
                        .findFragmentByTag("deleteTransactionDialog");
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.menu_item_save);

        assertEquals(1, dao.getPayments(debt.uuid).size());
        // The edited payment is stored as "-25", so outstanding becomes 100 - 25 = 75.
        assertEquals("-25", dao.getPayments(debt.uuid).get(0).amount);
        assertEquals(75.0, dao.getDebt(debt.uuid).outstanding, 0.001);
    }
}
