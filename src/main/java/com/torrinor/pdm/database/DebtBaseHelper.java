/*
 * Builds and migrates the SQLite schema behind the debt data: onCreate makes the current four
 * tables (debts, contacts, namePivot, payments) for a new file, and onUpgrade moves an older file
 * forward. Each upgrade step is guarded by oldVersion being below its own version constant, and
 * the steps run in ascending order. An old database therefore gets every later step, and later
 * steps can rely on columns added by earlier ones. The stored context lets the upgrade read the
 * default currency and localized descriptions.
 */
package com.torrinor.pdm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrinor.pdm.DefaultsSingleton;
import com.torrinor.pdm.R;

public class DebtBaseHelper extends SQLiteOpenHelper {
    /**
     * Kept only for onUpgrade, which needs the default currency and string resources.
     */
    private Context mContext;

    private static final int VERSION_2 = 2; //new column: currency
    private static final int VERSION_3 = 3; //new column: amount paid
    private static final int VERSION_4 = 4; //new column: balance
    private static final int VERSION_5 = 5; //new column: event id
    private static final int VERSION_6 = 6; //new column: contact uuid in namePivot
    private static final int VERSION_7 = 7; //storing transactions in a separate table
    /**
     * The version-8 block compares against this constant, so it runs for every database whose
     * stored version is below this value.
     */
    private static final int CURRENT_VERSION = 8; //storing transaction amounts with signal (+/-)

    private static final String DATABASE_NAME = "debtBase.db";

    public DebtBaseHelper(Context context) {
        // SQLiteOpenHelper compares the file's stored version with CURRENT_VERSION when the
        // database is first opened. It calls onCreate for a new file, or onUpgrade when the stored
        // version is lower.
        super(context,
                DATABASE_NAME,
                null,
                CURRENT_VERSION);
        mContext = context;
    }

    public static String getDBName() {
        return DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Amounts and dates are TEXT columns, but SQLite's type affinity still lets TOTAL, CAST
        // and arithmetic treat them as numbers.
        sqLiteDatabase.execSQL("create table " + "debts" +
                "(" + "_id integer primary key autoincrement, " +
                "uuid" + " TEXT, " +
                "contact_uuid" + " TEXT, " + //uuid from contacts
                "name" + " TEXT, " +
                "description" + " TEXT, " +
                "currency" + " TEXT, " +
                "amount_owed" + " TEXT, " +
                "amount_paid" + " TEXT, " +
                "balance" + " TEXT, " +
                "date_incurred" + " TEXT, " +
                "date_due" + " TEXT, " +
                "event_id" + " INTEGER, " +
                "date_closed" + " TEXT, " +
                "debtor" + " TEXT, " +
                "settled" + " TEXT )"
        );

        sqLiteDatabase.execSQL("create table " + "contacts" +
                "( " + "_id integer primary key autoincrement, " +
                "contact_uuid" + " TEXT, " +
                "image_uri" + " TEXT, " +
                "name" + " TEXT )"
        );

        // Derived table: it holds per-contact, per-currency totals rebuilt from the debts, not
        // data entered directly.
        sqLiteDatabase.execSQL("create table " + "namePivot" +
                "( " + "_id integer primary key autoincrement, " +
                "name" + " TEXT, " +
                "contact_uuid_fk" + " TEXT, " + //uuid from contacts
                "currency" + " TEXT, " +
                "amount_owed_to_me" + " TEXT, " +
                "amount_owed_by_me" + " TEXT, " +
                "amount_difference" + " TEXT )"
        );

        // payment_id is the primary key, so a replace with an existing id overwrites that row. The
        // description column matches what the version-8 step adds to upgraded tables.
        sqLiteDatabase.execSQL("create table " + "payments" +
                "(" + "payment_id" + " TEXT primary key, " +
                "debt_id_fk" + " TEXT, " +
                "payment_date" + " TEXT, " +
                "amount" + " TEXT, " +
                "description" + " TEXT, " +
                "type" + " TEXT" + ")"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Read once up front, even when the VERSION_2 step is skipped.
        String defaultCurrency = DefaultsSingleton.getInstance(mContext).getDefaultCurrency();

        if (oldVersion < VERSION_2) {
            // NOT NULL with a DEFAULT fills every existing row with the default currency.
            sqLiteDatabase.execSQL("ALTER TABLE " + "namePivot" +
                    " ADD COLUMN " + "currency" +
                    " TEXT" +
                    " NOT NULL" +
                    " DEFAULT " +
                    "'" + defaultCurrency + "'");

            sqLiteDatabase.execSQL("ALTER TABLE " + "debts" +
                    " ADD COLUMN " + "currency" +
                    " TEXT" +
                    " NOT NULL" +
                    " DEFAULT " +
                    "'" + defaultCurrency + "'");
        }

        if (oldVersion < VERSION_3) {
            sqLiteDatabase.execSQL("ALTER TABLE " + "debts" +
                    " ADD COLUMN " + "amount_paid" +
                    " TEXT" +
                    " NOT NULL" +
                    " DEFAULT " +
                    "'0'");
        }

        // Relies on the VERSION_3 step having already run, so amount_paid exists when balance is
        // computed.
        if (oldVersion < VERSION_4) {
            sqLiteDatabase.execSQL("ALTER TABLE " + "debts" +
                    " ADD COLUMN " + "balance" +
                    " TEXT");
            // Seeds balance with amount_owed less the amount_paid of VERSION_3, which is '0'
            // when that column was only just added.
            sqLiteDatabase.execSQL("UPDATE " + "debts" +
                    " SET " + "balance" +
                    "=" + "amount_owed - amount_paid");
        }

        if (oldVersion < VERSION_5) {
            sqLiteDatabase.execSQL("ALTER TABLE " + "debts" +
                    " ADD COLUMN " + "event_id" +
                    " TEXT");
        }

        if (oldVersion < VERSION_6) {
            sqLiteDatabase.execSQL("ALTER TABLE " + "namePivot" +
                    " ADD COLUMN " + "contact_uuid_fk");

            // Clearing first keeps a single row per contact and currency when the totals are
            // reinserted.
            sqLiteDatabase.execSQL("delete from namePivot");

            // Example: a contact with open debts in one currency, debtor '1' with balance 30 and
            // debtor '0' with balance 10, gets 30 owed to me, 10 owed by me and a difference of
            // 20. TOTAL yields 0.0 when no row matches a CASE.
            sqLiteDatabase.execSQL("insert into namePivot" +
                    "(name,contact_uuid_fk,currency,amount_owed_to_me,amount_owed_by_me," +
                    "amount_difference)" +
                    " SELECT " + "name" + ", " +
                    "contact_uuid" + ", " +
                    "currency" + ", " +
                    "TOTAL(CASE WHEN debtor= '1' THEN " +
                    "balance" +
                    " END), " +
                    "TOTAL(CASE WHEN debtor= '0' THEN " +
                    "balance" +
                    " END), " +
                    "TOTAL(CASE WHEN debtor= '1' THEN " +
                    "balance" + " ELSE " +
                    "balance" + "*-1 END) " +
                    "FROM debts WHERE settled= '0'" +
                    " GROUP BY " + "contact_uuid" + "," +
                    "currency");
        }

        if (oldVersion < VERSION_7) {
            // Created without description; the version-8 step adds that column.
            sqLiteDatabase.execSQL("create table " + "payments" +
                    "(" + "payment_id" + " TEXT primary key, " +
                    "debt_id_fk" + " TEXT, " +
                    "payment_date" + " TEXT, " +
                    "amount" + " TEXT, " +
                    "type" + " TEXT" + ")");

            // Payment ids are built from the debt uuid plus random digits
            sqLiteDatabase.execSQL("insert into payments" +
                    "(" + "payment_id" + "," +
                    "debt_id_fk" + "," +
                    "payment_date" + "," +
                    "amount" + "," +
                    "type" + ")" +
                    " SELECT " + "SUBSTR(" + "uuid" + ",1,32) || " +
                    "SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1)|| " +
                    "SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1)" +
                    ", " + "uuid" + ", " + "date_incurred" +
                    ", " + "amount_paid" + ", " + "0" +
                    "  FROM debts WHERE ABS(" +
                    "amount_paid" + ") > 0 AND " +
                    "settled" + " != '1'");

            // The first insert turns each unsettled debt's nonzero amount_paid into a type 0 row
            // dated date_incurred. This one gives each settled debt one type 1 row for the full
            // amount_owed, dated date_closed.
            sqLiteDatabase.execSQL("insert into payments" +
                    "(" + "payment_id" + "," +
                    "debt_id_fk" + "," +
                    "payment_date" + "," +
                    "amount" + "," +
                    "type" + ")" +
                    " SELECT " + "SUBSTR(" + "uuid" + ",1,32) || " +
                    "SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1)|| " +
                    "SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1)" +
                    ", " + "uuid" + ", " +
                    "date_closed" +
                    ", " + "amount_owed" + ", " + "1" +
                    " FROM debts WHERE " +
                    "settled" + " = '1'");
        }

        // Normalizes signs: type 2 amounts become positive and types 0 and 1 become negative. The
        // debt balance is then amount_owed plus the summed amounts. Example: a type 0 amount '25'
        // becomes '-25', so a debt owing 100 shows 75.
        if (oldVersion < CURRENT_VERSION) {
            sqLiteDatabase.execSQL("UPDATE payments SET amount = REPLACE(amount, '-', '') " +
                    "WHERE type = 2");
            sqLiteDatabase.execSQL("UPDATE payments SET amount = '-' || amount " +
                    "WHERE type = 0 OR type = 1");
            // Must precede the two description updates below, which write into this column.
            sqLiteDatabase.execSQL("ALTER TABLE " + "payments" +
                    " ADD COLUMN " + "description" + " TEXT");
            // The resource text is passed as a bound argument rather than spliced into the SQL.
            sqLiteDatabase.execSQL("UPDATE payments SET description = ?" +
                    " WHERE type = 1", new Object[]{
                    mContext.getResources().getString(R.string.transaction_list_system_auto_close)});
            sqLiteDatabase.execSQL("UPDATE payments SET description = ?" +
                    " WHERE type = 2", new Object[]{
                    mContext.getResources().getString(R.string.transaction_list_system_auto_open)});
        }
    }
}
