/*
 * String constants for the names of four database tables and their columns, with each table's name
 * and a nested Cols class grouped per table. Code that builds queries or reads cursors has to use
 * these constants, because several differ from the column text they map to. For example,
 * ContactBalanceTable.Cols.BALANCE maps to "amount_difference", and that table is named
 * "namePivot". Two sets of columns carry the same text: DebtTable.Cols.CONTACT_ID_FK and
 * ContactTable.Cols.CONTACT_ID are both "contact_uuid".
 */
package com.torrinor.pdm.database;

public class DebtDbSchema {

    public static final class DebtTable {
        public static final String TABLE_NAME = "debts";

        public static final class Cols {
            public static final String NAME = "name";
            /**
             * Debts have two identifier columns: this "uuid" column and DEBT_ID ("_id"). Callers
             * must pick the right one when matching rows.
             */
            public static final String DEBT_UUID = "uuid";
            public static final String DESCRIPTION = "description";
            public static final String CURRENCY = "currency";
            public static final String SETTLED = "settled";
            public static final String DEBTOR = "debtor";
            public static final String DATE_DUE = "date_due";
            public static final String DATE_INCURRED = "date_incurred";
            public static final String DATE_CLOSED = "date_closed";
            public static final String AMOUNT_OWED = "amount_owed";
            public static final String BALANCE = "balance";
            public static final String AMOUNT_PAID = "amount_paid";
            /**
             * Holds the same column text as ContactTable.Cols.CONTACT_ID, so a join on
             * "contact_uuid" lines the two tables up by name.
             */
            public static final String CONTACT_ID_FK = "contact_uuid";
            public static final String CALENDAR_EVENT_ID = "event_id";
            public static final String DEBT_ID = "_id";
        }
    }

    public static final class ContactTable {
        public static final String TABLE_NAME = "contacts";

        public static final class Cols {
            public static final String CONTACT_ID = "contact_uuid";
            public static final String NAME = "name";
            public static final String IMAGE_URI = "image_uri";
        }
    }

    public static final class PaymentsTable {
        public static final String TABLE_NAME = "payments";

        public static final class Cols {
            public static final String PAYMENT_ID = "payment_id";
            /**
             * Payment rows point to a debt through this column. Its value must be whichever debt
             * identifier the writing code stores.
             */
            public static final String DEBT_ID_FK = "debt_id_fk";
            public static final String PAYMENT_DATE = "payment_date";
            public static final String DESCRIPTION = "description";
            public static final String TYPE = "type";
            public static final String AMOUNT = "amount";
        }
    }

    public static final class ContactBalanceTable{
        /**
         * The table text does not follow the class name. Queries must use TABLE_NAME, not a name
         * derived from the class.
         */
        public static final String TABLE_NAME = "namePivot";

        public static final class Cols {
            public static final String NAME = "name";
            public static final String CONTACT_ID_FK = "contact_uuid_fk";
            /**
             * The field name BALANCE maps to the column "amount_difference", not to "balance" as
             * in DebtTable.
             */
            public static final String BALANCE = "amount_difference";
            public static final String AMOUNT_OWED_TO_ME = "amount_owed_to_me";
            public static final String AMOUNT_OWED_BY_ME = "amount_owed_by_me";
            public static final String CURRENCY = "currency";
        }
    }
}
