package com.torrinor.pdm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrinor.pdm.Contact;
import com.torrinor.pdm.ContactStatus;
import com.torrinor.pdm.Debt;
import app.debt.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Single point of access to the debts, contacts, payments and namePivot tables. The debtor and
 * settled flags are stored as the strings "1" and "0". A debt's balance is not read from the
 * stored balance column; it is recomputed as amount_owed plus the sum of its signed payments.
 */
public class DataBaseOperations {
    private static DataBaseOperations sInstance;
    private SQLiteDatabase mDatabase;
    static final String TAG = "DataBaseOperations";

    /**
     * Holds only the application context because the instance lives in a static field and outlives
     * any Activity. With write-ahead logging off, committed writes go straight into the database
     * file.
     */
    private DataBaseOperations(Context context) {
        mDatabase = new DebtBaseHelper(context
                .getApplicationContext()).getWritableDatabase();
        mDatabase.disableWriteAheadLogging();
    }

    /**
     *  To avoid duplication of database accesses, instances of this class shall be generated
     * using this function, so that only one access is enabled.
     * @param context Current context that calls the DataBaseOperations class.
     * @return DataBaseOperations instance (only one).
     */
    public static DataBaseOperations get(Context context) { //only one access enabler ("Singleton")
        // Created on the first call. Later calls ignore their context argument and return the same
        // instance.
        if (sInstance == null) {
            sInstance = new DataBaseOperations(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     *  Get the information of a debt identified by a UUID.
     * @param debtId The debt to searched.
     * @return Debt object with all information.
     */
    public Debt getDebt(UUID debtId) {
        // Returned unchanged when no row matches, so callers get an empty Debt rather than null.
        Debt debt = new Debt();
        // The payments subquery sums each debt's signed amounts. The LEFT JOIN with IFNULL gives 0
        // for a debt without payments, so that debt is still returned. Example: amount_owed 100
        // with payments -30 and -20 gives amount -50 and balance 50. The inner join on
        // contact_uuid drops a debt whose contact row is missing.
        String sql = "SELECT debts._id, debts.uuid, debts.contact_uuid, contacts.name, " +
                "debts.description, debts.currency, debts.amount_owed, " +
                "IFNULL(a.total,0) AS amount, debts.amount_owed + IFNULL(a.total,0) AS balance, " +
                "debts.date_incurred, debts.date_due, debts.event_id, debts.date_closed, " +
                "debts.debtor, debts.settled FROM debts,contacts LEFT JOIN " +
                "(SELECT debt_id_fk, TOTAL(amount) AS total FROM payments GROUP BY debt_id_fk) a " +
                "ON uuid = a.debt_id_fk WHERE uuid = ? AND debts.contact_uuid = contacts.contact_uuid";
        String[] whereArgs = new String[]{debtId.toString()};
        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.rawQuery(sql,
                whereArgs));

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    debt = cursor.getDebt();
                }
            }
        } finally {
            cursor.close();
        }
        return debt;
    }

    /**
     *  Get information of debts, with options to filter/order the result.
     * @param contactID Desired contact to search (null is for all).
     * @param currency Desired currency to search (null is for all).
     * @param debtor Whether the contact is a debtor or not (any other value is for all).
     * @param paid Whether the debt has been closed or not (any other value is for all).
     * @param sortBy Order the results by incurred date, due date or amount.
     * @param sortAscending Sorting order: ascending or not.
     * @return List of debts, each with all information.
     */
    public ArrayList<Debt> getDebts(UUID contactID, String currency, int debtor,
                                    int paid, int sortBy, boolean sortAscending) {

        ArrayList<Debt> debts = new ArrayList<>();
        // "%" as a LIKE pattern matches any non-null value, so a null or out-of-range filter
        // disables that condition. SQLite's LIKE ignores ASCII case, so currency "eur" also
        // matches "EUR".
        String unknown = "%";

        String contactIDstring = unknown;
        if (contactID != null)
            contactIDstring = contactID.toString();
        if (currency == null)
            currency = unknown;
        // Only 0 and 1 select the stored "0"/"1" flags; any other value leaves the filter open.
        String paidString = unknown;
        if (paid == 0)
            paidString = "0";
        else if (paid == 1)
            paidString = "1";
        String debtorString = unknown;
        if (debtor == 0)
            debtorString = "0";
        else if (debtor == 1)
            debtorString = "1";
        String sortType = " ASC";
        if (!sortAscending)
            sortType = " DESC";
        String orderSelected = "date_incurred" + sortType;

        switch (sortBy) {
            case 0:
                orderSelected = "date_incurred" + sortType;
                break;
            case 1:
                orderSelected = "date_due" + sortType;
                break;
            // balance is a computed number, but amount_owed is stored as TEXT. Without the cast,
            // ties would be ordered as text, putting "100" before "9".
            case 2:
                orderSelected = "balance" + sortType + ", " +
                        "CAST(" + "amount_owed" + " AS REAL)" + sortType;
                break;
            // Unknown sortBy values fall back to the incurred date.
            default:
                orderSelected = "date_incurred" + sortType;
                break;
        }

        String selection = "debts.contact_uuid" + " LIKE ? AND " +
                "currency" + " LIKE ? AND " +
                "debtor" + " LIKE ? AND " +
                "settled" + " LIKE ?";

        String[] selectionArgs = new String[]{contactIDstring,
               currency, debtorString, paidString};

        // Uses the same projection as getDebt, so DebtCursorWrapper.getDebt finds the "amount" and
        // "balance" aliases it reads.
        String sql = "SELECT debts._id, debts.uuid, debts.contact_uuid, contacts.name, " +
                "debts.description, debts.currency, debts.amount_owed, " +
                "IFNULL(a.total,0) AS amount, debts.amount_owed + IFNULL(a.total,0) AS balance, " +
                "debts.date_incurred, debts.date_due, debts.event_id, debts.date_closed, " +
                "debts.debtor, debts.settled FROM debts,contacts LEFT JOIN " +
                "(SELECT debt_id_fk, TOTAL(amount) AS total FROM payments GROUP BY debt_id_fk) a " +
                "ON uuid = a.debt_id_fk" + " WHERE " + selection +
                " AND debts.contact_uuid = contacts.contact_uuid" +
                " ORDER BY " + orderSelected;

        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.rawQuery(sql,
                selectionArgs));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        debts.add(cursor.getDebt());
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return debts;
    }

    private static ContentValues getDebtContentValues(Debt debt) {
        ContentValues values = new ContentValues();

        // -1 marks a debt without a row yet. Leaving _id out lets autoincrement assign one, while
        // a known _id makes replace overwrite that row. _id is the only key declared on debts, so
        // replace detects conflicts only through it.
        if (debt.getId() != -1)
            values.put("_id", debt.getId());

        values.put("uuid", debt.getUuid().toString());

        values.put("contact_uuid", (debt.getContactID() != null) ?
                debt.getContactID().toString() : null);

        values.put("description", debt.getDescription());

        values.put("currency", debt.getCurrency());

        values.put("amount_owed", debt.getAmountOwed());

        values.put("date_incurred", debt.getDateIncurred().getTime());

        // Absent dates are stored as NULL. DebtCursorWrapper reads them back as 0 and maps 0 to
        // null.
        values.put("date_due", (debt.getDateDue() != null) ?
                Long.valueOf(debt.getDateDue().getTime()) : null);

        values.put("event_id", debt.getCalendarEventID());

        values.put("date_closed", (debt.getDateClosed() != null) ?
                Long.valueOf(debt.getDateClosed().getTime()) : null);

        // Stored as strings so the LIKE filters and the '1'/'0' comparisons in the balance queries
        // match.
        values.put("debtor", debt.isDebtor() ? "1" : "0");
        values.put("settled", debt.isSettled() ? "1" : "0");
        return values;
    }

    /**
     *  Replace the information of a debt in the database with the provided information.
     * @param debt The information to be added to the database.
     */
    public void replaceDebt(Debt debt) {
        ContentValues values = getDebtContentValues(debt);
        // Every debt write rebuilds namePivot so the per-contact totals follow it.
        mDatabase.replace("debts", null, values);
        updateContactBalance();
    }

    /**
     *  Delete a debt and all related entries.
     * @param debtId The debt to be deleted.
     * @param contactId The contact of the debt to be deleted.
     */
    public void deleteDebt(UUID debtId, UUID contactId) {
        // The debt row must go first, because deleteContact only removes the contact once no debt
        // references it. namePivot is rebuilt last, after both deletions.
        mDatabase.delete("debts",
                "uuid" + " = ?",
                new String[]{debtId.toString()});
        deleteContact(contactId);
        deleteTransactions(debtId);
        updateContactBalance();
    }

    /**
     *  Get a list of unique contact names, from the database.
     * @return List of contact names.
     */
    public ArrayList<String> getContacts() {
        ArrayList<String> allContacts = new ArrayList<>();
        // DISTINCT because several contacts rows may carry the same name.
        String sql = "SELECT DISTINCT name FROM contacts";
        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.rawQuery(sql, null));
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        allContacts.add(cursor.getContactName());
                        cursor.moveToNext();
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return allContacts;
    }

    /**
     *  Add information to the contacts table.
     * @param contact The information to be added.
     */
    public void insertContact(Contact contact) {
        ContentValues values = getContactContentValues(contact);
        mDatabase.replace("contacts", null, values);
    }

    /**
     *  Get the contact UUID of a contact from the database,
     * @param name Contact name to be looked for in the database.
     * @return Contact UUID.
     */
    public UUID getContactId(String name) {
        UUID ID = null;

        // The name match ignores case. When several rows match, the first one returned wins; when
        // none match, the result is null.
        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.query(
                "contacts",
                new String[]{"contact_uuid"},
                "lower(" + "name" + ") = lower(?)",
                new String[]{name},
                null,
                null,
                null
        ));

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ID = cursor.getContactID();
                }
            }
        } finally {
            cursor.close();
        }
        return ID;
    }

    /**
     *  Get a contact name from the database table.
     * @param id Desired contact UUID to be searched.
     * @return The contact name.
     */
    public String getContactName(UUID id) {
        String name = null;

        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.query(
                "contacts",
                new String[]{"name"},
                "contact_uuid" + " = ?",
                new String[]{id.toString()},
                null,
                null,
                null
        ));

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    name = cursor.getContactName();
                }
            }
        } finally {
            cursor.close();
        }
        return name;
    }

    private static ContentValues getContactContentValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("contact_uuid", contact.getContactUuid().toString());
        values.put("image_uri", contact.getImageURI());
        return values;
    }

    /**
     * A null id returns without touching the database.
     */
    private void deleteContact(UUID contactID) {
        String contactUuid;
        try {
            contactUuid = contactID.toString();
        } catch (NullPointerException n) {
            return;
        }
        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.query(
                "debts",
                new String[]{"contact_uuid"},
                "contact_uuid" + " = ?",
                new String[]{contactUuid},
                null,
                null,
                null
        ));
        try {
            if (cursor.getCount() == 0)  //no more debts of this contact on the database
                mDatabase.delete("contacts",
                        "contact_uuid" + " = ?",
                        new String[]{contactUuid});
        } finally {
            cursor.close();
        }
    }

    private static ContentValues getTransactionContentValues(Transaction transaction) {
        ContentValues values = new ContentValues();

        values.put("payment_id",
                transaction.id.toString());
        values.put("debt_id_fk",
                transaction.debtId.toString());
        values.put("payment_date",
                transaction.date.getTime());
        values.put("amount", transaction.amount);
        values.put("description", transaction.description);
        values.put("type", transaction.getType());

        return values;
    }

    /**
     *  Get all transactions (additional charges and payments) of a debt.
     * @param debtID The debt to be searched.
     * @return List of transactions corresponding to the debt.
     */
    public ArrayList<Transaction> getTransactions(UUID debtID) {
        ArrayList<Transaction> transactions = new ArrayList<>();

        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.query(
                "payments",
                null,
                "debt_id_fk" + " = ?",
                new String[]{debtID.toString()},
                null,
                null,
                "payment_date DESC"
        ));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        transactions.add(cursor.getPayment());
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return transactions;
    }

    /**
     *  Add/replace a transaction to the database table.
     * @param transaction Transaction to be added/replaced.
     */
    public void replaceTransaction(Transaction transaction) {
        ContentValues values = getTransactionContentValues(transaction);
        mDatabase.replace("payments", null, values);
    }

    /**
     *  Delete a transaction from the database.
     * @param paymentID UUID of the transaction to be deleted.
     */
    public void deleteTransaction(UUID paymentID) {
        mDatabase.delete("payments",
                "payment_id" + " = ?",
                new String[]{paymentID.toString()});
    }

    /**
     * Removes every payment of one debt; called only when the debt itself is deleted.
     */
    private void deleteTransactions(UUID debtID) {
        mDatabase.delete("payments",
                "debt_id_fk" + " = ?",
                new String[]{debtID.toString()});
    }

    /**
     *  Get the balance information of each contact with open debts.
     * @param sortBy Sort by contact name or balance.
     * @param sortAscending Sort ascending or descending.
     * @return List of informations
     */
    public List<ContactStatus> getContactsBalance(int sortBy, boolean sortAscending) {
        List<ContactStatus> contacts = new ArrayList<>();

        String orderSelected;

        // 0 sorts by name ignoring case. Any other value sorts by amount_difference, cast because
        // the column is TEXT and would otherwise sort as text.
        if (sortBy == 0)
            orderSelected = "lower(contacts.name)";
        else
            orderSelected = "CAST(" + "namePivot.amount_difference" +
                    " AS REAL)";

        if (!sortAscending)
            orderSelected += " DESC";

        // Returns one row per contact and currency, so a contact with debts in two currencies
        // appears twice. Contacts without open debts have no namePivot row and are left out.
        String sql = "SELECT contacts.name, contacts.image_uri, contacts.contact_uuid, " +
                "namePivot.currency, namePivot.amount_owed_to_me, namePivot.amount_owed_by_me, " +
                "namePivot.amount_difference FROM namePivot,contacts " +
                "WHERE lower(namePivot.contact_uuid_fk) = lower(contacts.contact_uuid)" +
                " ORDER BY " + orderSelected;
        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.rawQuery(sql, null));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ContactStatus contactStatus = cursor.getContactBalance();
                        contacts.add(contactStatus);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     *  Update the balance of all contacts in the database, by adding all of their open debts.
     */
    public void updateContactBalance() {
        // namePivot works as a cache: each call empties it and refills it from all unsettled
        // debts, grouped by contact and currency. A CASE without ELSE yields NULL, which TOTAL
        // skips, and TOTAL returns 0.0 for an empty group. Example: for one contact in EUR, a
        // debtor debt of 100 with -30 paid plus a non-debtor debt of 20 give owed_to_me 70,
        // owed_by_me 20 and difference 50.
        String sql = "delete from namePivot";
        mDatabase.execSQL(sql);
        sql = "insert into namePivot(contact_uuid_fk,currency,amount_owed_to_me,amount_owed_by_me," +
                "amount_difference) SELECT contact_uuid, currency, " +
                "TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0) END), " +
                "TOTAL(CASE WHEN debtor= '0' THEN amount_owed +  IFNULL(a.total_paid,0) END), " +
                "TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0) " +
                "ELSE (amount_owed +  IFNULL(a.total_paid,0) )*-1 END) FROM debts LEFT JOIN " +
                "(SELECT debt_id_fk, TOTAL(amount) AS total_paid FROM payments GROUP BY debt_id_fk) a " +
                "ON uuid = a.debt_id_fk WHERE settled = '0' GROUP BY contact_uuid,currency";
        mDatabase.execSQL(sql);
    }

    /**
     *  Get the total amount owed/borrowed of all/specific debts and contacts.
     * @param contactId Specific contact.
     * @param currency Currency to fetch
     * @param isDebtor Whether the user is debtor or not.
     * @param isSettled Whether the debt is closed or not.
     * @return The total amount in the specific currency.
     */
    public List<String[]> getTotal(UUID contactId, String currency, int isDebtor, int isSettled) {
        String unknown = "%";
        List<String[]> totals = new ArrayList<>();
        String settled, debtor;
        String contactID = unknown;
        if (contactId != null)
            contactID = contactId.toString();
        if (currency == null)
            currency = unknown;
        // 0 and 1 select the stored flag; values above 1 leave the filter open.
        if (isSettled > 1)
            settled = unknown;
        else
            settled = String.valueOf(isSettled);
        if (isDebtor > 1)
            debtor = unknown;
        else
            debtor = String.valueOf(isDebtor);
        String[] selectionArgs = new String[]{contactID, currency, debtor, settled};
        // Returns one [currency, total] pair per currency. Debts where the contact is the debtor
        // count as positive and the others as negative: 70 owed to me and 20 owed by me give 50.
        // Unlike getDebts, this query does not join with contacts.
        String sql = "SELECT currency, TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  " +
                "IFNULL(a.total_paid,0.0) ELSE (amount_owed +  IFNULL(a.total_paid,0.0) )*-1.0 END)  " +
                "FROM debts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total_paid FROM payments " +
                "GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE contact_uuid LIKE ? AND " +
                "currency LIKE ? AND debtor LIKE ? AND settled LIKE ?  GROUP BY currency";
        final DebtCursorWrapper cursor = new DebtCursorWrapper(mDatabase.rawQuery(sql,
                selectionArgs));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        totals.add(cursor.getTotal());
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return totals;
    }
}
