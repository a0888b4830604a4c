/*
 * Reads and writes debts, contacts and payments in the SQLite database opened through
 * DebtOpenHelper, returning model objects built by DebtCursor. Debt balances are computed rather
 * than read: each debt query sums a debt's payments in a subquery and adds them to amount_owed, so
 * payments are kept as signed amounts. Per-contact totals are instead cached in the namePivot
 * table, which saveDebt rebuilds through updateNamePivot and getContactSummaries reads. All
 * methods share one writable database handle, normally reached through getInstance.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import app.aidl.util.StringHelpers;
import app.debt.Contact;
import app.debt.ContactDebt;
import app.debt.Debt;
import app.debt.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DebtDao {

    /**
     * Shared instance created lazily by getInstance; nothing here closes its database.
     */
    public static DebtDao instance;

    public SQLiteDatabase db;

    public DebtDao(Context context){
        // The application context keeps the helper from holding an Activity; getWritableDatabase
        // creates or upgrades the schema on first open.
        context = context.getApplicationContext();
        DebtOpenHelper openHelper = new DebtOpenHelper(context);
        this.db = openHelper.getWritableDatabase();
    }

    public static DebtDao getInstance(Context context){
        // Only the first call's context is used; later calls return the same instance.
        if(instance == null){
            instance = new DebtDao(context.getApplicationContext());
        }
        return instance;
    }

    public Debt getDebt(UUID id) {
        // A fresh Debt is returned when no row matches, so callers get an object rather than null.
        Debt item = new Debt();
        // The inner join with contacts drops debts whose contact row is missing, and the LEFT JOIN
        // keeps debts with no payments, whose total IFNULL turns into 0. Example: amount_owed 100
        // with payments -30 and -20 gives amount -50 and balance 50.
        DebtCursor cursor = new DebtCursor(db.rawQuery(
                "SELECT debts._id, debts.uuid, debts.contact_uuid, contacts.name, debts.description, debts.currency, debts.amount_owed, IFNULL(a.total,0) AS amount, debts.amount_owed + IFNULL(a.total,0) AS balance, debts.date_incurred, debts.date_due, debts.event_id, debts.date_closed, debts.debtor, debts.settled FROM debts,contacts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE uuid = ? AND debts.contact_uuid = contacts.contact_uuid",
                new String[] { id.toString() }
        ));
        try {
            if (cursor.moveToFirst()) {
                item = cursor.getDebt();
            }

        } finally {
            cursor.close();
        }

        return item;
    }

    public ArrayList<Transaction> getPayments(UUID id) {
        ArrayList<Transaction> list = new ArrayList<>();

        // Null columns select every payments column so getPayment can read them by name; newest
        // payments come first.
        DebtCursor cursor = new DebtCursor(db.query("payments", null , "debt_id_fk = ?", new String[] { id.toString() }, null, null, "payment_date DESC"));
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Transaction payment = cursor.getPayment();
                    list.add(payment);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * sortBy 0 orders by incurred date, 1 by due date, 2 by computed balance and then amount_owed,
     * and any other value falls back to incurred date.
     */
    public ArrayList<Debt> searchDebts(UUID contactId, String currency, int isDebtor, int isSettled, int sortBy, boolean isAsc) {
        ArrayList<Debt> list = new ArrayList<>();

        // 0 and 1 select false and true, any other value matches every row
        String sqlCID = contactId != null ? contactId.toString() : "%";
        // Filters are bound as LIKE patterns, so a null contact or currency becomes '%' and
        // matches every row; LIKE also compares ASCII letters case-insensitively.
        String sqlCurrency = currency != null ? currency : "%";
        String sqlIsSettled = isSettled == 0 ? "0" : isSettled == 1 ? "1" : "%";
        String sqlIsDebtor = isDebtor == 0 ? "0" : isDebtor == 1 ? "1" : "%";
        String sqlAsc = isAsc ? " ASC" : " DESC";
        String sqlSortBy;
        switch (sortBy) {
            case 0:
                sqlSortBy = "date_incurred";
                sqlSortBy = StringHelpers.concatStrings(sqlSortBy, sqlAsc);
                break;
            case 1:
                sqlSortBy = "date_due";
                sqlSortBy = StringHelpers.concatStrings(sqlSortBy, sqlAsc);
                break;
            case 2:
                // amount_owed is cast to REAL so its text sorts numerically, giving for ascending
                // order 'balance ASC, CAST(amount_owed AS REAL) ASC'.
                sqlSortBy = "balance" + sqlAsc+", CAST(amount_owed AS REAL)" + sqlAsc;
                break;
            default:
                sqlSortBy = "date_incurred";
                sqlSortBy = StringHelpers.concatStrings(sqlSortBy, sqlAsc);
                break;
        }

        // The ORDER BY clause is appended as text because SQLite cannot bind column names; only
        // the fixed strings chosen above reach it.
        String sql = "SELECT debts._id, debts.uuid, debts.contact_uuid, contacts.name, debts.description, debts.currency, debts.amount_owed, IFNULL(a.total,0) AS amount, debts.amount_owed + IFNULL(a.total,0) AS balance, debts.date_incurred, debts.date_due, debts.event_id, debts.date_closed, debts.debtor, debts.settled FROM debts,contacts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE debts.contact_uuid LIKE ? AND currency LIKE ? AND debtor LIKE ? AND settled LIKE ? AND debts.contact_uuid = contacts.contact_uuid ORDER BY "
                + sqlSortBy;

        DebtCursor cursor = new DebtCursor(db.rawQuery(sql, new String[] {sqlCID, sqlCurrency, sqlIsDebtor, sqlIsSettled}));
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Debt debtRow = cursor.getDebt();

                    list.add(debtRow);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    public void updateNamePivot() {
        // The pivot is rebuilt from scratch, so totals of debts deleted or settled since the last
        // build drop out.
        db.execSQL("delete from namePivot");

        db.execSQL("insert into namePivot(contact_uuid_fk,currency,amount_owed_to_me,amount_owed_by_me,amount_difference) SELECT contact_uuid, currency, TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0) END), TOTAL(CASE WHEN debtor= '0' THEN amount_owed +  IFNULL(a.total_paid,0) END), TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0) ELSE (amount_owed +  IFNULL(a.total_paid,0) )*-1 END) FROM debts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total_paid FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE settled = '0' GROUP BY contact_uuid,currency");
    }

    public void saveDebt(Debt debt) {
        ContentValues values = new ContentValues();
        // With a row id of -1, _id is omitted and autoincrement assigns one; with a row id,
        // replace deletes the old row and inserts this one.
        if (debt.getRowId() != -1)
            values.put("_id", debt.getRowId());

        values.put("uuid", debt.uuid.toString());
        values.put("contact_uuid", debt.contactId != null ? debt.contactId.toString() : null);
        values.put("description", debt.note);
        values.put("currency", debt.currency);
        values.put("amount_owed", debt.amount);
        // Dates are stored as epoch milliseconds with null for an absent due or closed date;
        // createdDate must not be null.
        values.put("date_incurred", debt.createdDate.getTime());
        values.put("date_due", debt.dueDate != null ? debt.dueDate.getTime() : null);
        values.put("event_id", debt.calendarEventId);
        values.put("date_closed", debt.paidDate != null ? debt.paidDate.getTime() : null);
        values.put("debtor", debt.owedToMe ? "1" : "0");
        values.put("settled", debt.settled ? "1" : "0");

        db.replace("debts", null, values);

        updateNamePivot();
    }

    public ArrayList<String> getContactNames() {
        ArrayList<String> nameList = new ArrayList<>();
        CursorWrapper cursor = new DebtCursor(db.rawQuery("SELECT DISTINCT name FROM contacts", null));
        try {

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    nameList.add(name);
                    cursor.moveToNext();
                }
            } }
        finally {
            cursor.close();
        }

        return nameList;
    }

    public UUID getContactUuid(String contactName){
        UUID id = null;
        // Names match case-insensitively; if several contacts match, the first row returned wins,
        // and null comes back when none does.
        DebtCursor cursor = new DebtCursor(db.query("contacts", new String[] { "contact_uuid" }, "lower(name) = lower(?)", new String[] { contactName }, null, null, null));
        try {
            if (cursor.moveToFirst()) {
                String uuid = cursor.getString(cursor.getColumnIndex("contact_uuid"));
                id = UUID.fromString(uuid);
            }
        } finally {
            cursor.close();
        }

        return id;
    }

    public String getContactName(UUID id) {
        String contactName = null;
        DebtCursor cursor = new DebtCursor(db.query("contacts", new String[] { "name" }, "contact_uuid = ?", new String[] { id.toString() }, null, null, null));
        try {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex("name"));
            }
        } finally {
            cursor.close();
        }

        return contactName;
    }

    public void saveContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("contact_uuid", contact.getId().toString());
        values.put("image_uri", contact.photoUri);

        db.replace("contacts",null, values);
    }

    /**
     * payment_id is the primary key, so saving a payment with an existing id overwrites it. The
     * pivot is not rebuilt here, so contact summaries include this payment only after
     * updateNamePivot or saveDebt runs.
     */
    public void savePayment(Transaction payment) {
        ContentValues values = new ContentValues();
        values.put("payment_id", payment.id.toString());
        values.put("debt_id_fk", payment.debtId.toString());
        values.put("payment_date", payment.date.getTime());
        values.put("amount", payment.amount);
        values.put("description", payment.description);
        values.put("type", payment.getType());

        db.replace("payments",null, values);
    }

    public ArrayList<ContactDebt> getContactSummaries(int sortBy, boolean isAsc) {
        ArrayList<ContactDebt> list = new ArrayList<>();

        // amount_difference is cast to REAL because the TEXT column stores the totals as text,
        // which would sort '10.0' before '9.0'.
        String orderBy = sortBy == 0 ? "lower(contacts.name)" : "CAST(namePivot.amount_difference AS REAL)";
        // Contact UUIDs are compared lowercased on both sides; a contact with debts in two
        // currencies yields two rows.
        String sql = StringHelpers.concatStrings("SELECT contacts.name, contacts.image_uri, contacts.contact_uuid, namePivot.currency, namePivot.amount_owed_to_me, namePivot.amount_owed_by_me, namePivot.amount_difference FROM namePivot,contacts WHERE lower(namePivot.contact_uuid_fk) = lower(contacts.contact_uuid) ORDER BY ",
                isAsc ? orderBy : StringHelpers.concatStrings(orderBy, " DESC"));

        DebtCursor cursor = new DebtCursor(db.rawQuery(sql, null));
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ContactDebt item = cursor.getContactSummary();
                    list.add(item);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    public List<String[]> getCurrencyTotals(UUID contactId, String currency, int isDebtor, int isSettled){
        List<String[]> currencyList = new ArrayList<>();

        String sqlCID = contactId != null ? contactId.toString() : "%";
        String sqlCurrency = currency != null ? currency : "%";
        // Values above 1 become '%' and match every row, 0 and 1 filter, and a negative value
        // becomes text such as '-1' that no stored flag matches.
        String sqlIsSettled = isSettled > 1 ? "%":String.valueOf(isSettled);
        String sqlIsDebtor = isDebtor > 1 ? "%" : String.valueOf(isDebtor);

        String[] selectionArgs = new String[] {sqlCID, sqlCurrency, sqlIsDebtor, sqlIsSettled};

        String sql = "SELECT currency, TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0.0) ELSE (amount_owed +  IFNULL(a.total_paid,0.0) )*-1.0 END)  FROM debts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total_paid FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE contact_uuid LIKE ? AND currency LIKE ? AND debtor LIKE ? AND settled LIKE ?  GROUP BY currency";

        DebtCursor cursor = new DebtCursor(db.rawQuery(sql, selectionArgs));
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // The total has no alias, so it is read by position 1.
                    String[] summary = {cursor.getString(cursor.getColumnIndex("currency")), String.valueOf(cursor.getDouble(1))};
                    currencyList.add(summary);
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return currencyList;
    }
}
