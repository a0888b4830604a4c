/*
 * Exercises the app's SQLite debt store under Robolectric through DataBaseOperations, obtained
 * from its static get with the Robolectric application. A shared helper saves a contact, a debt of
 * 100 EUR and a payment of -30 linked to it. Two tests read that record back and delete it. The
 * third test builds the version 3 tables by hand in the file named by DebtBaseHelper.getDBName(),
 * then opens that file through a new DebtBaseHelper and checks the upgraded contact totals.
 */
package com.torrinor.pdm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torrinor.pdm.Contact;
import com.torrinor.pdm.Debt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.debt.Transaction;

/** The older version's database layer: a debt with a payment, deleting it, and an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseOperationsTest {

    /**
     * Links three rows: the debt stores the contact's uuid as its contact id, and the payment
     * stores the debt's uuid as its debtId.
     */
    private static Debt saveDebtWithPayment(DataBaseOperations db, String name) {
        Contact contact = new Contact();
        contact.setName(name);
        db.insertContact(contact);
        Debt debt = new Debt();
        debt.setContactID(contact.getContactUuid());
        debt.setCurrency("EUR");
        debt.setAmountOwed("100");
        debt.setDebtor(true);
        db.replaceDebt(debt);
        Transaction payment = new Transaction();
        payment.debtId = debt.getUuid();
        // A negative amount is money paid back, so 100 owed and a -30 payment should read back as
        // a balance of 70.
        payment.amount = "-30";
        payment.description = "cash";
        payment.date = new Date();
        payment.type = "0";
        db.replaceTransaction(payment);
        return debt;
    }

    @Test
    public void savedDebtReadsBackWithItsPaymentAndBalance() {
        DataBaseOperations db = DataBaseOperations.get(RuntimeEnvironment.getApplication());
        Debt debt = saveDebtWithPayment(db, "Alice");

        Debt read = db.getDebt(debt.getUuid());
        assertEquals("Alice", read.getName());
        assertEquals("100", read.getAmountOwed());
        assertEquals(70.0, read.getBalance(), 0.001);
        assertEquals(1, db.getTransactions(debt.getUuid()).size());
        assertEquals("-30", db.getTransactions(debt.getUuid()).get(0).amount);
    }

    @Test
    public void deleteDebtRemovesPaymentsAndOrphanedContact() {
        DataBaseOperations db = DataBaseOperations.get(RuntimeEnvironment.getApplication());
        Debt debt = saveDebtWithPayment(db, "Bob");

        db.deleteDebt(debt.getUuid(), debt.getContactID());
        // A debt that is not found still comes back as an object, with id -1, so the test checks
        // getId instead of null.
        assertEquals(-1, db.getDebt(debt.getUuid()).getId());
        assertEquals(0, db.getTransactions(debt.getUuid()).size());
        // Deleting Bob's only debt also removes the contact, so looking up the name gives null.
        assertNull(db.getContactId("Bob"));
    }

    @Test
    public void upgradeFromVersionThreeKeepsWhatWasPaid() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase(DebtBaseHelper.getDBName(), 0, null);
        old.execSQL("create table debts(_id integer primary key autoincrement, uuid TEXT, "
                + "contact_uuid TEXT, name TEXT, description TEXT, currency TEXT, amount_owed TEXT, "
                + "amount_paid TEXT, date_incurred TEXT, date_due TEXT, date_closed TEXT, "
                + "debtor TEXT, settled TEXT)");
        old.execSQL("create table namePivot(_id integer primary key autoincrement, name TEXT, "
                + "currency TEXT, amount_owed_to_me TEXT, amount_owed_by_me TEXT, amount_difference TEXT)");
        old.execSQL("insert into debts(uuid, contact_uuid, name, currency, amount_owed, amount_paid, "
                + "date_incurred, debtor, settled) values "
                + "('123e4567-e89b-12d3-a456-426614174000', 'c1', 'Ann', 'EUR', '100', '40', '0', '1', '0')");
        // Setting the version to 3 and then closing leaves a version 3 file, so the next open
        // through DebtBaseHelper meets an older version.
        old.setVersion(3);
        old.close();

        // 100 owed, 40 of it paid: the rebuilt contact totals hold the 60 still owed
        try (Cursor pivot = new DebtBaseHelper(app).getReadableDatabase()
                .rawQuery("SELECT amount_owed_to_me FROM namePivot", null)) {
            pivot.moveToFirst();
            assertEquals(60.0, pivot.getDouble(0), 0.001);
        }
    }
}
