package com.torrinor.pdm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrinor.pdm.Contact2;
import com.torrinor.pdm.Debt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.debt.Transaction;

/** The older version's database layer: a debt with a payment, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseOperationsTest {

    private static Debt saveDebtWithPayment(DataBaseOperations db, String name) {
        Contact2 contact = new Contact2();
        contact.setName(name);
        db.insertContact2(contact);
        Debt debt = new Debt();
        debt.setContactID(contact.getContactUuid());
        debt.setCurrency("EUR");
        debt.setAmountOwed("100");
        debt.setDebtor(true);
        db.replaceDebt(debt);
        Transaction payment = new Transaction();
        payment.accountId = debt.getUuid();
        payment.title = "-30";
        payment.category = "cash";
        payment.date = new Date();
        payment.note = "0";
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
        assertEquals("-30", db.getTransactions(debt.getUuid()).get(0).title);
    }

    @Test
    public void deleteDebtRemovesPaymentsAndOrphanedContact() {
        DataBaseOperations db = DataBaseOperations.get(RuntimeEnvironment.getApplication());
        Debt debt = saveDebtWithPayment(db, "Bob");

        db.deleteDebt(debt.getUuid(), debt.getContactID());
        assertEquals(-1, db.getDebt(debt.getUuid()).getId());
        assertEquals(0, db.getTransactions(debt.getUuid()).size());
        assertNull(db.getContactId("Bob"));
    }
}
