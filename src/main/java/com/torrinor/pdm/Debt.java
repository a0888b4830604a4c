/*
 * Holds one debt record as a mutable bean and lets it cross Android component boundaries through
 * Parcelable. Callers build one with a fresh or given UUID, fill it through the setters, and pass
 * it on. writeToParcel flattens every field in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. Amount and transactions are kept as
 * strings, while the balance is a separate double that nothing here derives from them.
 */
package com.torrinor.pdm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class Debt implements Parcelable {
    /**
     * Delegates with a newly generated random UUID, so each Debt built this way gets its own
     * identity.
     */
    public Debt() {
        this(UUID.randomUUID());
    }

    /**
     * Sets the starting state: mId is -1 until setId changes it, the incurred date is the moment
     * of construction, and the amount and transactions strings both start as "0"; every other
     * reference field stays null and both booleans stay false.
     */
    public Debt(UUID id) {
        mId = -1;
        mUuid = id;
        mDateIncurred = new Date();
        mAmountOwed = "0";
        mTransactions = "0";
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public UUID getUuid() {
        return mUuid;
    }

    public void setUuid(UUID uuid) {
        mUuid = uuid;
    }

    public UUID getContactID() {
        return mContactID;
    }

    public void setContactID(UUID contactID) {
        mContactID = contactID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getAmountOwed() {
        return mAmountOwed;
    }

    public void setAmountOwed(String amountOwed) {
        mAmountOwed = amountOwed;
    }

    public String getTransactions() {
        return mTransactions;
    }

    public void setTransactions(String transactions) {
        mTransactions = transactions;
    }

    /**
     * Returns only what setBalance or an unparcelled value stored; no code here computes it from
     * mAmountOwed or mTransactions.
     */
    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public Date getDateIncurred() {
        return mDateIncurred;
    }

    public void setDateIncurred(Date dateIncurred) {
        mDateIncurred = dateIncurred;
    }

    public Date getDateDue() {
        return mDateDue;
    }

    public void setDateDue(Date dateDue) {
        mDateDue = dateDue;
    }

    public Integer getCalendarEventID() {
        return mCalendarEventID;
    }

    public void setCalendarEventID(Integer calendarEventID) {
        mCalendarEventID = calendarEventID;
    }

    public Date getDateClosed() {
        return mDateClosed;
    }

    public void setDateClosed(Date dateClosed) {
        mDateClosed = dateClosed;
    }

    public boolean isDebtor() {
        return mDebtor;
    }

    public void setDebtor(boolean owedToMe) {
        mDebtor = owedToMe;
    }

    public boolean isSettled() {
        return mSettled;
    }

    public void setSettled(boolean settled) {
        mSettled = settled;
    }

    /**
     * Returns the name as is, so a Debt whose name was never set yields null here.
     */
    public String toString() {
        return mName;
    }

    private int mId;
    private UUID mUuid;
    private UUID mContactID;
    private String mName;
    private String mDescription;
    private String mAmountOwed;
    private String mTransactions;
    private double mBalance;
    private String mCurrency;
    private Integer mCalendarEventID;
    private Date mDateIncurred;
    private Date mDateDue;
    private Date mDateClosed;
    private boolean mDebtor;
    private boolean mSettled;

    /**
     * Rebuilds a Debt by reading fields in exactly the order writeToParcel writes them; adding,
     * removing or reordering a field on one side without the other shifts every later read and
     * corrupts the result.
     */
    protected Debt(Parcel in) {
        mId = in.readInt();
        // readValue restores what writeValue stored, including null, using UUID's class loader to
        // resolve the class.
        mUuid = (UUID) in.readValue(UUID.class.getClassLoader());
        mContactID = (UUID) in.readValue(UUID.class.getClassLoader());
        mName = in.readString();
        mDescription = in.readString();
        mAmountOwed = in.readString();
        mTransactions = in.readString();
        mBalance = in.readDouble();
        mCurrency = in.readString();
        // A leading byte tells whether the nullable event ID follows: 0 means null and no int was
        // written, so reading an int in that case would consume the next field instead.
        if (in.readByte() == 0) {
            mCalendarEventID = null;
        } else {
            mCalendarEventID = in.readInt();
        }
        // Dates travel as epoch milliseconds with -1 standing for null, so a Date whose getTime()
        // is exactly -1 comes back as null.
        long tmpMDateIncurred = in.readLong();
        mDateIncurred = tmpMDateIncurred != -1 ? new Date(tmpMDateIncurred) : null;
        long tmpMDateDue = in.readLong();
        mDateDue = tmpMDateDue != -1 ? new Date(tmpMDateDue) : null;
        long tmpMDateClosed = in.readLong();
        mDateClosed = tmpMDateClosed != -1 ? new Date(tmpMDateClosed) : null;
        // Each boolean occupies one byte, and any nonzero value reads back as true.
        mDebtor = in.readByte() != 0;
        mSettled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        // writeValue tags the UUID as Serializable and also accepts null, which the matching
        // readValue reproduces.
        dest.writeValue(mUuid);
        dest.writeValue(mContactID);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mAmountOwed);
        dest.writeString(mTransactions);
        dest.writeDouble(mBalance);
        dest.writeString(mCurrency);
        // Writes a presence byte first so the reader can tell a null Integer from a stored int; an
        // int follows only when the byte is 1.
        if (mCalendarEventID == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(mCalendarEventID);
        }
        // Null dates are encoded as -1L; the constructor maps -1 back to null.
        dest.writeLong(mDateIncurred != null ? mDateIncurred.getTime() : -1L);
        dest.writeLong(mDateDue != null ? mDateDue.getTime() : -1L);
        dest.writeLong(mDateClosed != null ? mDateClosed.getTime() : -1L);
        dest.writeByte((byte) (mDebtor ? 1 : 0));
        dest.writeByte((byte) (mSettled ? 1 : 0));
    }

    /**
     * Android finds this public static field by name to unparcel Debt objects; createFromParcel
     * hands off to the protected constructor, and newArray returns a null-filled array of the
     * requested size.
     */
    public static final Creator<Debt> CREATOR = new Creator<Debt>() {
        @Override
        public Debt createFromParcel(Parcel in) {
            return new Debt(in);
        }

        @Override
        public Debt[] newArray(int size) {
            return new Debt[size];
        }
    };
}
