/*
 * Creates and migrates the SQLite schema behind DebtDao. onCreate builds the debts, contacts,
 * namePivot and payments tables at the current version, while onUpgrade runs, in order, every step
 * newer than the stored version, so a version 1 database passes through all seven steps. Later
 * steps depend on earlier ones: the payments table made in step 7 gets its description column only
 * in step 8.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.debt.AppSettings;

import com.torrinor.pdm.paid.R;

public class DebtOpenHelper extends SQLiteOpenHelper{

    private static String DATABASE_NAME = "debtBase.db";
    private static final int VERSION = 8;
    /**
     * Kept for onUpgrade, which needs app settings and string resources.
     */
    public Context context;

    public DebtOpenHelper(Context context){
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Amounts and dates go into TEXT columns; queries that need numeric order cast them to
        // REAL.
        db.execSQL("create table debts(" +
                "_id integer primary key autoincrement, " +
                "uuid TEXT, " +
                "contact_uuid TEXT, " +
                "name TEXT, " +
                "description TEXT, " +
                "currency TEXT, " +
                "amount_owed TEXT, " +
                "amount_paid TEXT, " +
                "balance TEXT, " +
                "date_incurred TEXT, " +
                "date_due TEXT, " +
                "event_id INTEGER, " +
                "date_closed TEXT, " +
                "debtor TEXT, " +
                "settled TEXT " +
                ")");
        db.execSQL("create table contacts( " +
                "_id integer primary key autoincrement, " +
                "contact_uuid TEXT, " +
                "image_uri TEXT, " +
                "name TEXT " +
                ")");
        db.execSQL("create table namePivot( " +
                "_id integer primary key autoincrement, " +
                "name TEXT, " +
                "contact_uuid_fk TEXT, " +
                "currency TEXT, " +
                "amount_owed_to_me TEXT, " +
                "amount_owed_by_me TEXT, " +
                "amount_difference TEXT " +
                ")");
        db.execSQL("create table payments(" +
                "payment_id TEXT primary key, " +
                "debt_id_fk TEXT, " +
                "payment_date TEXT, " +
                "amount TEXT, " +
                "description TEXT, " +
                "type TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // single quotes are doubled so the value can sit inside an SQL string literal
        String defaultCurrency = String.valueOf(AppSettings.getInstance(context).currency).replace("'", "''");

        if (oldVersion < 2) {
            // SQLite adds a NOT NULL column only with a non-null default, so existing rows take
            // the configured currency.
            sqLiteDatabase.execSQL("ALTER TABLE namePivot ADD COLUMN currency TEXT NOT NULL DEFAULT '" + defaultCurrency + "'");
            sqLiteDatabase.execSQL("ALTER TABLE debts ADD COLUMN currency TEXT NOT NULL DEFAULT '" + defaultCurrency + "'");
        }

        if (oldVersion < 3) {
            sqLiteDatabase.execSQL("ALTER TABLE debts ADD COLUMN amount_paid TEXT NOT NULL DEFAULT '0'");
        }

        if (oldVersion < 4) {
            sqLiteDatabase.execSQL("ALTER TABLE debts ADD COLUMN balance TEXT");
            // Existing debts start with a balance of amount_owed less what was already paid.
            sqLiteDatabase.execSQL("UPDATE debts SET balance=amount_owed-amount_paid");
        }

        if (oldVersion < 5) {
            sqLiteDatabase.execSQL("ALTER TABLE debts ADD COLUMN event_id TEXT");
        }

        if (oldVersion < 6) {
            // The new column has no declared type; the pivot is then refilled from each unsettled
            // debt's stored balance, grouped by contact and currency.
            sqLiteDatabase.execSQL("ALTER TABLE namePivot ADD COLUMN contact_uuid_fk");
            sqLiteDatabase.execSQL("delete from namePivot");
            sqLiteDatabase.execSQL("insert into namePivot(name,contact_uuid_fk,currency,amount_owed_to_me,amount_owed_by_me,amount_difference) SELECT name, contact_uuid, currency, TOTAL(CASE WHEN debtor= '1' THEN balance END), TOTAL(CASE WHEN debtor= '0' THEN balance END), TOTAL(CASE WHEN debtor= '1' THEN balance ELSE balance*-1 END) FROM debts WHERE settled= '0' GROUP BY contact_uuid,currency");
        }

        if (oldVersion < 7) {
            // Each payment id is the first 32 characters of the debt uuid plus four random digits,
            // each the first digit of ABS(RANDOM()).
            sqLiteDatabase.execSQL("create table payments(payment_id TEXT primary key, debt_id_fk TEXT, payment_date TEXT, amount TEXT, type TEXT)");
            // An unsettled debt with a nonzero amount_paid becomes a type 0 payment dated when the
            // debt was incurred.
            sqLiteDatabase.execSQL("insert into payments(payment_id,debt_id_fk,payment_date,amount,type) SELECT SUBSTR(uuid,1,32) || SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1)|| SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1), uuid, date_incurred, amount_paid, 0  FROM debts WHERE ABS(amount_paid) > 0 AND settled != '1'");
            // Every settled debt becomes a type 1 payment of its whole amount_owed, dated at its
            // closing date.
            sqLiteDatabase.execSQL("insert into payments(payment_id,debt_id_fk,payment_date,amount,type) SELECT SUBSTR(uuid,1,32) || SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1)|| SUBSTR(ABS(RANDOM()),1,1)||SUBSTR(ABS(RANDOM()),1,1), uuid, date_closed, amount_owed, 1 FROM debts WHERE settled = '1'");
        }

        if (oldVersion < 8) {
            // Type 2 amounts lose any minus sign and types 0 and 1 gain one, so summing payments
            // with amount_owed subtracts the migrated paid amounts.
            sqLiteDatabase.execSQL("UPDATE payments SET amount = REPLACE(amount, '-', '') WHERE type = 2");
            sqLiteDatabase.execSQL("UPDATE payments SET amount = '-' || amount WHERE type = 0 OR type = 1");
            sqLiteDatabase.execSQL("ALTER TABLE payments ADD COLUMN description TEXT");
            // Descriptions come from string resources in the current locale and are bound as
            // arguments, so no quoting is needed.
            sqLiteDatabase.execSQL("UPDATE payments SET description = ? WHERE type = 1", new Object[] {context.getResources().getString(R.string.transaction_list_system_auto_close)});
            sqLiteDatabase.execSQL("UPDATE payments SET description = ? WHERE type = 2", new Object[] {context.getResources().getString(R.string.transaction_list_system_auto_open)});
        }
    }

    /**
     * Both getters return the constants passed to the SQLiteOpenHelper constructor.
     */
    public static String getDatabaseFileName(){
        return DATABASE_NAME;
    }

    public static int getVersion(){
        return VERSION;
    }
}
