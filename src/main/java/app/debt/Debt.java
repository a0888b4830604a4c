/*
 * Holds one debt's data as public fields and flattens it into an Android Parcel and back, so a
 * debt can pass between components or be saved in a Bundle. writeToParcel and the Parcel
 * constructor mirror each other field by field. Nullable dates and the nullable calendar event id
 * get sentinel encodings so a primitive slot can still express null.
 */
package app.debt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class Debt implements Parcelable {
    /**
     * All three constructors assign rowId, so this initial 0 is never left in place.
     */
    public int rowId = 0;
    public UUID contactId;

    public String name;
    public String note;
    public boolean settled;
    public boolean owedToMe;
    public Integer calendarEventId;
    /**
     * amount and balance are kept as strings. Both plain constructors start balance at "0" and
     * leave amount null.
     */
    public String amount;
    public String balance;
    public double outstanding;
    public String currency;
    public Date dueDate;
    public Date paidDate;
    public Date createdDate;
    public UUID uuid;

    /**
     * Creates a new debt with a random UUID, a created date of now and balance "0". Every other
     * field keeps its Java default of null, false or 0.
     */
    public Debt() {
        this.rowId = -1;
        this.uuid = UUID.randomUUID();
        this.createdDate = new Date();
        this.balance = "0";
    }

    /**
     * Same as the no-argument constructor but keeps the given uuid instead of generating one.
     */
    public Debt(UUID uuid) {
        this.rowId = -1;
        this.uuid = uuid;
        this.createdDate = new Date();
        this.balance = "0";
    }

    public  int getRowId() { return this.rowId; }

    public  String toString() { return this.name; }

    // Parcelling part
    public Debt(Parcel in){
        // Reads fields in exactly the order writeToParcel writes them. Reordering or adding a
        // field in one method without the other makes every later field read the wrong bytes.
        this.rowId = in.readInt();
        // The UUIDs go through readValue and writeValue, which carry Serializable values and also
        // null.
        this.uuid = (UUID) in.readValue(UUID.class.getClassLoader());
        this.contactId = (UUID) in.readValue(UUID.class.getClassLoader());
        this.name = in.readString();
        this.note = in.readString();
        this.amount = in.readString();
        this.balance = in.readString();
        this.outstanding = in.readDouble();
        this.currency = in.readString();
        // A flag byte comes before the id: 0 means null and no int follows, while 1 means an int
        // follows.
        this.calendarEventId = in.readByte() == 0 ? null : in.readInt();
        long tmpCreated = in.readLong();
        // -1 stands for a null date, so a Date whose time is exactly -1 ms would also come back as
        // null.
        this.createdDate = tmpCreated != -1 ? new Date(tmpCreated) : null;
        long tmpDue = in.readLong();
        this.dueDate = tmpDue != -1 ? new Date(tmpDue) : null;
        long tmpPaid = in.readLong();
        this.paidDate = tmpPaid != -1 ? new Date(tmpPaid) : null;
        // Each boolean takes one byte, and any nonzero byte reads back as true.
        this.owedToMe = in.readByte() != 0;
        this.settled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.rowId);
        dest.writeValue(this.uuid);
        dest.writeValue(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeString(this.amount);
        dest.writeString(this.balance);
        dest.writeDouble(this.outstanding);
        dest.writeString(this.currency);
        if (this.calendarEventId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.calendarEventId);
        }
        // Dates are written as epoch milliseconds. For example, a null dueDate is written as -1
        // and the constructor turns it back into null.
        dest.writeLong(
            this.createdDate!=null ? this.createdDate.getTime() : -1
        );
        dest.writeLong(
                this.dueDate!=null ? this.dueDate.getTime() : -1
        );
        dest.writeLong(
                this.paidDate!=null ? this.paidDate.getTime() : -1
        );
        dest.writeByte((byte) (this.owedToMe ? 1 : 0));
        dest.writeByte((byte) (this.settled ? 1 : 0));
    }

    /**
     * Parcelable requires this static CREATOR field for rebuilding Debt instances from a parcel.
     */
    public static final Parcelable.Creator<Debt> CREATOR = new DebtCreator();

    @Override
    public int describeContents() {
        return 0;
    }
}
