package com.torrinor.pdm.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.torrinor.pdm.ContactStatus;
import com.torrinor.pdm.Debt;
import app.debt.Transaction;

import java.util.Date;
import java.util.UUID;

/**
 * Maps rows to model objects by column name. Each getter reads the current row and needs its
 * columns in the query; otherwise getColumnIndex returns -1 and the read fails.
 */
public class DebtCursorWrapper extends CursorWrapper{
    public final static String TAG = "DebtCursorWrapper";

    /**
     * Creates a cursor wrapper.
     *
     * @param cursor The underlying cursor to wrap.
     */
    public DebtCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the desired information from the database, and add it to a Debt instance.
     * @return Debt with all information.
     */
    public Debt getDebt() {
        // Needs the getDebt/getDebts projection, where "amount" is the alias for the payments
        // total and "balance" is the computed sum, not stored columns. uuid and contact_uuid must
        // be non-null UUID strings, since UUID.fromString rejects anything else.
        int id = getInt(getColumnIndex("_id"));
        String uuid = getString(getColumnIndex("uuid"));
        String contact_id = getString(getColumnIndex("contact_uuid"));
        String name = getString(getColumnIndex("name"));
        String description = getString(getColumnIndex("description"));
        String amountOwed = getString(getColumnIndex("amount_owed"));
        String amountPaid = getString(getColumnIndex("amount"));
        double balance = getDouble(getColumnIndex("balance"));
        String currency = getString(getColumnIndex("currency"));
        long dateIncurred = getLong(getColumnIndex("date_incurred"));
        // NULL dates read as 0 and become null below. 0 also means no calendar event, so an event
        // id of 0 cannot be kept.
        long dateDue = getLong(getColumnIndex("date_due"));
        int calendarEventId = getInt(getColumnIndex("event_id"));
        long dateClosed = getLong(getColumnIndex("date_closed"));
        int isDebtor = getInt(getColumnIndex("debtor"));
        int isSettled = getInt(getColumnIndex("settled"));

        Debt debt = new Debt(UUID.fromString(uuid));
        debt.setId(id);
        debt.setContactID(UUID.fromString(contact_id));
        debt.setName(name);
        debt.setDescription(description);
        debt.setAmountOwed(amountOwed);
        debt.setTransactions(amountPaid);
        debt.setBalance(balance);
        debt.setCurrency(currency);
        debt.setDateIncurred(new Date(dateIncurred));
        debt.setDateDue((dateDue == 0) ? null : new Date(dateDue));
        debt.setCalendarEventID((calendarEventId == 0) ? null : Integer.valueOf(calendarEventId));
        debt.setDateClosed((dateClosed == 0) ? null : new Date(dateClosed));
        debt.setDebtor((isDebtor != 0));
        debt.setSettled((isSettled != 0));

        return debt;
    }

    /**
     * Get the UUID of a contact.
     * @return The contact UUID.
     */
    public UUID getContactID() {
        String uuid = getString(getColumnIndex("contact_uuid"));
        return UUID.fromString(uuid);
    }

    /**
     * Get the name of a contact.
     * @return The contact name.
     */
    public String getContactName() {
        return getString(getColumnIndex("name"));
    }

    /**
     * Get balance information from contacts, that is, money owed/borrowed.
     * @return All relevant information for a contact.
     */
    public ContactStatus getContactBalance() {
        String name = getString(getColumnIndex("name"));
        String contactID = getString(getColumnIndex("contact_uuid"));
        String imageURI = getString(getColumnIndex("image_uri"));
        String currency = getString(getColumnIndex("currency"));
        double amountOwedToMe = getDouble(getColumnIndex("amount_owed_to_me"));
        double amountOwedByMe = getDouble(getColumnIndex("amount_owed_by_me"));
        double balance = getDouble(getColumnIndex("amount_difference"));

        ContactStatus contact = new ContactStatus();
        contact.setName(name);
        contact.setContactId(UUID.fromString(contactID));
        contact.setImageUri(imageURI);
        contact.setCurrency(currency);
        contact.setAmountOwedToMe(amountOwedToMe);
        contact.setAmountOwedByMe(amountOwedByMe);
        contact.setBalance(balance);

        return contact;
    }

    /**
     * Get total amounts in a currency.
     * @return The currency and its total amount.
     */
    public String[] getTotal() {
        // Column 1 is an unnamed TOTAL expression, so it is read by position. Reordering the
        // select in DataBaseOperations.getTotal moves it.
        return new String[] {getString(getColumnIndex("currency")),
                String.valueOf(getDouble(1))};  //second column holds the total sum
    }

    /**
     * Get a transaction (payment of old debt, or additional charge increasing the debt).
     * @return All information as a Transaction object.
     */
    public Transaction getPayment() {
        String paymentID = getString(getColumnIndex("payment_id"));
        String debtID = getString(getColumnIndex("debt_id_fk"));
        String amount = getString(getColumnIndex(
                "amount"));
        String description = getString(getColumnIndex(
                "description"));
        // payment_date holds epoch milliseconds. A NULL date reads as 0 and becomes the epoch
        // rather than null.
        Long date = getLong(getColumnIndex("payment_date"));
        String type = getString(getColumnIndex("type"));

        Transaction transaction = new Transaction();
        // Ids created by the version 7 migration keep UUID form, so this parse succeeds for them
        // too.
        transaction.id = UUID.fromString(paymentID);
        transaction.debtId = UUID.fromString(debtID);
        transaction.amount = amount;
        transaction.description = description;
        transaction.date = new Date(date);
        transaction.type = type;

        return transaction;
    }
}
