/*
 * Turns the current row of a query result into model objects, reading every value by column name
 * so it works with any query that selects or aliases the expected columns. DebtDao positions the
 * cursor and calls getContactSummary, getDebt or getPayment once per row; none of these methods
 * moves the cursor.
 */
package app.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.debt.ContactDebt;
import app.debt.Debt;
import app.debt.Transaction;

import java.util.Date;
import java.util.UUID;

public class DebtCursor extends CursorWrapper {

    public DebtCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads one namePivot row joined with its contact; the amounts arrive already summed per
     * currency, with amount_difference being owed-to-me minus owed-by-me.
     */
    public ContactDebt getContactSummary() {
        String contactName = getString(getColumnIndex("name"));
        String contactId = getString(getColumnIndex("contact_uuid"));
        String image = getString(getColumnIndex("image_uri"));
        String currency = getString(getColumnIndex("currency"));
        double amountOwedToMe = getDouble(getColumnIndex("amount_owed_to_me"));
        double amountOwedByMe = getDouble(getColumnIndex("amount_owed_by_me"));
        double amountDifference = getDouble(getColumnIndex("amount_difference"));

        ContactDebt contactSummary =  new ContactDebt();
        contactSummary.name = contactName;
        // contact_uuid must hold valid UUID text, since UUID.fromString throws on null or
        // malformed input.
        contactSummary.id = UUID.fromString(contactId);
        contactSummary.photoUri = image;
        contactSummary.currency = currency;
        contactSummary.owedToMe = amountOwedToMe;
        contactSummary.owedByMe = amountOwedByMe;
        contactSummary.difference = amountDifference;
        return contactSummary;
    }

    /**
     * The payments total aliased "amount" goes into balance, and the computed "balance" column
     * goes into outstanding.
     */
    public Debt getDebt() {
        int rowId = getInt(getColumnIndex("_id"));
        String id = getString(getColumnIndex("uuid"));
        String cid = getString(getColumnIndex("contact_uuid"));
        String name = getString(getColumnIndex("name"));
        String description = getString(getColumnIndex("description"));
        // amount_owed stays a string as stored; DebtDao's queries add the payments total to it in
        // SQL to produce the balance column.
        String amount = getString(getColumnIndex("amount_owed"));
        String balance = getString(getColumnIndex("amount"));
        double outstanding = getDouble(getColumnIndex("balance"));
        String currency = getString(getColumnIndex("currency"));
        long date = getLong(getColumnIndex("date_incurred"));
        long dueDate = getLong(getColumnIndex("date_due"));
        // A 0 or NULL event_id both give a null calendarEventId.
        int calendarEventId = getInt(getColumnIndex("event_id"));
        long paidDate = getLong(getColumnIndex("date_closed"));
        // debtor and settled are stored as the text '1' or '0' and read back as ints, so any
        // nonzero value becomes true.
        int isDebtor = getInt(getColumnIndex("debtor"));
        int isSettled = getInt(getColumnIndex("settled"));

        Debt debtRow = new Debt(UUID.fromString(id));
        debtRow.rowId = rowId;
        debtRow.contactId = UUID.fromString(cid);
        debtRow.name = name;
        debtRow.note = description;
        debtRow.amount = amount;
        debtRow.balance = balance;
        debtRow.outstanding = outstanding;
        debtRow.currency = currency;
        // Unlike the due and closed dates, the incurred date has no 0 check, so a stored 0 becomes
        // the epoch instead of null.
        debtRow.createdDate = new Date(date);
        // A stored 0 for the due or closed date means there is none, so the field is left null.
        debtRow.dueDate = dueDate == 0 ? null : new Date(dueDate);
        debtRow.calendarEventId = calendarEventId == 0 ? null : calendarEventId;
        debtRow.paidDate = paidDate == 0 ? null : new Date(paidDate);
        debtRow.owedToMe = isDebtor != 0;
        debtRow.settled = isSettled != 0;

        return debtRow;
    }

    public Transaction getPayment() {
        String id = getString(getColumnIndex("payment_id"));
        String did = getString(getColumnIndex("debt_id_fk"));
        String amount = getString(getColumnIndex("amount"));
        String description = getString(getColumnIndex("description"));
        // The timestamp is the epoch milliseconds written by DebtDao.savePayment and goes straight
        // back into a Date.
        Long date = getLong(getColumnIndex("payment_date"));
        // type stays the raw stored text, such as the '0', '1' or '2' written by the schema
        // migration.
        String type = getString(getColumnIndex("type"));

        Transaction payment = new Transaction();
        payment.id = UUID.fromString(id);
        payment.debtId = UUID.fromString(did);
        payment.amount = amount;
        payment.description = description;
        payment.date = new Date(date);
        payment.type = type;
        return payment;
    }
}
