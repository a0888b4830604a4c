/*
 * Exercises DebtDao against a real SQLite file under Robolectric. Small helpers save contacts,
 * debts and payments through the DAO, and each test reads them back through lookups, per-contact
 * summaries and per-currency totals, with the expected sums worked out by hand. Two tests first
 * build an older schema in the file the DAO opens, set its user version and close it, so the next
 * getInstance call has to upgrade that file in place. Every test depends on setUp clearing the DAO
 * and settings singletons; otherwise a DAO bound to an earlier test's database would be reused.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.debt.Contact;
import app.debt.AppSettings;
import app.debt.ContactDebt;
import app.debt.Debt;
import app.debt.Transaction;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebtDaoTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // both are process-wide singletons; each test has a fresh application and database
        DebtDao.instance = null;
        AppSettings.instance = null;
    }

    /**
     * Saves a new contact through the DAO; callers use getId() afterwards, so the id must be
     * available once saveContact returns.
     */
    private Contact contact(String name) {
        Contact contact = new Contact();
        contact.name = name;
        DebtDao.getInstance(context).saveContact(contact);
        return contact;
    }

    /**
     * Amounts are passed and stored as strings, owedToMe picks the side, and the currency string
     * is what the summaries and totals group on.
     */
    private Debt debt(Contact contact, String amount, String currency, boolean owedToMe) {
        Debt debt = new Debt();
        debt.contactId = contact.getId();
        debt.amount = amount;
        debt.currency = currency;
        debt.owedToMe = owedToMe;
        DebtDao.getInstance(context).saveDebt(debt);
        return debt;
    }

    /**
     * A payment reduces a debt by carrying a negative amount, so paying 30 on a debt of 100 is
     * recorded as "-30".
     */
    private void pay(Debt debt, String amount) {
        Transaction payment = new Transaction();
        payment.debtId = debt.uuid;
        payment.amount = amount;
        payment.description = "cash";
        payment.type = "0";
        payment.date = new Date();
        DebtDao.getInstance(context).savePayment(payment);
    }

    @Test
    public void savedDebtOfNewContactReadsBackWithPaymentsAndBalance() {
        DebtDao dao = DebtDao.getInstance(context);
        Contact anna = contact("Anna");
        Debt saved = debt(anna, "100", "USD", true);
        pay(saved, "-30");
        pay(saved, "-20");

        // The balance is the sum of the payments, -30 + -20 = -50, and outstanding is the amount
        // plus that balance, 100 - 50 = 50.
        Debt read = dao.getDebt(saved.uuid);
        assertEquals("Anna", read.name);
        assertEquals(anna.getId(), read.contactId);
        assertEquals("100", read.amount);
        assertEquals(-50.0, Double.parseDouble(read.balance), 0.001);
        assertEquals(50.0, read.outstanding, 0.001);
        assertEquals(2, dao.getPayments(saved.uuid).size());
        // The lookup is given the name in lower case and must still find the contact, so name
        // matching has to ignore case.
        assertEquals(anna.getId(), dao.getContactUuid("anna"));
    }

    @Test
    public void contactSummariesAndTotalsArePerContactAndCurrency() {
        DebtDao dao = DebtDao.getInstance(context);
        Contact anna = contact("Anna");
        Contact ben = contact("Ben");
        // The first contact gets two open USD debts on opposite sides and one EUR debt, which
        // gives two summary rows for that contact.
        debt(anna, "100", "USD", true);
        debt(anna, "30", "USD", false);
        debt(anna, "50", "EUR", true);
        // This debt is read back, flagged settled and saved again, so it stays in the database as
        // a settled row that the summaries and totals below must leave out.
        Debt settled = dao.getDebt(debt(ben, "40", "USD", false).uuid);
        // An open debt of 10 owed by me with 4 paid leaves 6 outstanding, which shows as a
        // difference of -6.
        pay(debt(ben, "10", "USD", false), "-4");
        settled.settled = true;
        dao.saveDebt(settled);

        // Rows are per contact and currency: two for the first contact and one for the second,
        // whose settled debt adds no row. In the name-ordered list the second contact's row comes
        // last.
        List<ContactDebt> byName = dao.getContactSummaries(0, true);
        assertEquals(3, byName.size());
        ContactDebt annaUsd = null;
        for (ContactDebt row : byName) {
            if (row.name.equals("Anna") && row.currency.equals("USD")) annaUsd = row;
        }
        // The difference is owed-to-me minus owed-by-me: 100 - 30 = 70.
        assertEquals(100.0, annaUsd.owedToMe, 0.001);
        assertEquals(30.0, annaUsd.owedByMe, 0.001);
        assertEquals(70.0, annaUsd.difference, 0.001);
        assertEquals("Ben", byName.get(2).name);
        // by difference, descending: Anna USD 70, Anna EUR 50, Ben USD -6 (the settled debt is left out)
        List<ContactDebt> byDifference = dao.getContactSummaries(1, false);
        assertEquals(-6.0, byDifference.get(2).difference, 0.001);
        assertEquals(70.0, byDifference.get(0).difference, 0.001);

        // The USD total nets the open debts, 100 - 30 - 6 = 64, and leaves out the settled 40. EUR
        // is the single 50.
        List<String[]> open = dao.getCurrencyTotals(null, null, 2, 0);
        assertEquals(2, open.size());
        for (String[] total : open) {
            assertEquals(total[0].equals("USD") ? 64.0 : 50.0, Double.parseDouble(total[1]), 0.001);
        }
        // Restricting the totals to one contact and one currency leaves a single row.
        List<String[]> annaEur = dao.getCurrencyTotals(anna.getId(), "EUR", 2, 2);
        assertEquals(1, annaEur.size());
        assertEquals(50.0, Double.parseDouble(annaEur.get(0)[1]), 0.001);
    }

    @Test
    public void versionOneDatabaseIsUpgradedAndKeepsItsRows() {
        SQLiteDatabase old = versionOneDatabase();
        String contactId = UUID.randomUUID().toString();
        String openId = UUID.randomUUID().toString();
        String settledId = UUID.randomUUID().toString();
        ContentValues contact = new ContentValues();
        contact.put("contact_uuid", contactId);
        contact.put("name", "Carl");
        old.insert("contacts", null, contact);
        old.insert("debts", null, oldDebt(openId, contactId, "80", "0"));
        old.insert("debts", null, oldDebt(settledId, contactId, "25", "1"));
        // The user version set here is what SQLiteOpenHelper compares against, so it decides which
        // upgrade steps run when the DAO opens the file.
        old.setVersion(1);
        old.close();

        DebtDao dao = DebtDao.getInstance(context);
        // Version 1 rows have no currency, so the open debt is expected to take the currency from
        // the app settings.
        String currency = AppSettings.getInstance(context).currency;
        ArrayList<Debt> debts = dao.searchDebts(null, null, 2, 2, 0, true);
        assertEquals(2, debts.size());
        Debt open = dao.getDebt(UUID.fromString(openId));
        assertEquals(currency, open.currency);
        assertEquals(80.0, open.outstanding, 0.001);
        Debt settled = dao.getDebt(UUID.fromString(settledId));
        assertTrue(settled.settled);
        // A debt settled before the upgrade ends with nothing outstanding. The upgrade adds one
        // closing payment for its full amount, so 25 is recorded as "-25", with the auto-close
        // string as its description.
        assertEquals(0.0, settled.outstanding, 0.001);
        List<Transaction> closing = dao.getPayments(settled.uuid);
        assertEquals(1, closing.size());
        assertEquals("-25", closing.get(0).amount);
        assertEquals(context.getString(com.torrinor.pdm.paid.R.string.transaction_list_system_auto_close),
                closing.get(0).description);
        // Only the open 80 counts in the summary, because the settled 25 adds nothing. Debtor "1"
        // lands on the owed-to-me side.
        List<ContactDebt> summaries = dao.getContactSummaries(0, true);
        assertEquals(1, summaries.size());
        assertEquals(80.0, summaries.get(0).owedToMe, 0.001);
    }

    @Test
    public void versionThreeDatabaseKeepsPartialPaymentsOutOfTheTotals() {
        // The file starts from the version 1 tables and gets the later columns by hand, so the
        // upgrade treats it as a version 3 database.
        SQLiteDatabase old = versionOneDatabase();
        // the columns that versions 2 and 3 added
        old.execSQL("ALTER TABLE debts ADD COLUMN currency TEXT");
        old.execSQL("ALTER TABLE debts ADD COLUMN amount_paid TEXT");
        old.execSQL("ALTER TABLE namePivot ADD COLUMN currency TEXT");
        String contactId = UUID.randomUUID().toString();
        ContentValues contact = new ContentValues();
        contact.put("contact_uuid", contactId);
        contact.put("name", "Dora");
        old.insert("contacts", null, contact);
        ContentValues debt = oldDebt(UUID.randomUUID().toString(), contactId, "80", "0");
        debt.put("currency", "EUR");
        debt.put("amount_paid", "30"); // paid in part
        old.insert("debts", null, debt);
        old.setVersion(3);
        old.close();

        // An amount of 80 with 30 already paid must count as 50 owed, so the paid part has to
        // survive the upgrade.
        List<ContactDebt> summaries = DebtDao.getInstance(context).getContactSummaries(0, true);
        assertEquals(1, summaries.size());
        assertEquals(50.0, summaries.get(0).owedToMe, 0.001);
    }

    /** The version 1 tables, in the file that DebtDao opens. */
    private SQLiteDatabase versionOneDatabase() {
        // The path comes from DebtOpenHelper so the old schema lands in exactly the file the DAO
        // will open. In a fresh test application the parent directory may not exist yet, which is
        // why mkdirs is called.
        File file = context.getDatabasePath(DebtOpenHelper.getDatabaseFileName());
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table debts(_id integer primary key autoincrement, uuid TEXT, contact_uuid TEXT, name TEXT, description TEXT, amount_owed TEXT, date_incurred TEXT, date_due TEXT, date_closed TEXT, debtor TEXT, settled TEXT)");
        old.execSQL("create table contacts(_id integer primary key autoincrement, contact_uuid TEXT, image_uri TEXT, name TEXT)");
        old.execSQL("create table namePivot(_id integer primary key autoincrement, name TEXT, amount_owed_to_me TEXT, amount_owed_by_me TEXT, amount_difference TEXT)");
        return old;
    }

    /**
     * Builds a version 1 debt row: dates are epoch milliseconds as text, a closing date is set
     * only when settled is "1", and debtor is fixed at "1".
     */
    private static ContentValues oldDebt(String uuid, String contactId, String amount, String settled) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("contact_uuid", contactId);
        values.put("name", "Carl");
        values.put("amount_owed", amount);
        values.put("date_incurred", String.valueOf(new Date().getTime()));
        values.put("date_closed", settled.equals("1") ? String.valueOf(new Date().getTime()) : null);
        values.put("debtor", "1");
        values.put("settled", settled);
        return values;
    }
}
