package app.debt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class Debt implements Parcelable {
    public int state = 0;
    public UUID contactId;

    public String name;
    public String note;
    public boolean archived;
    public boolean owedToMe;
    public Integer repeatType;
    public String amount;
    public String balance;
    public double interestRate;
    public String currency;
    public Date dueDate;
    public Date paidDate;
    public Date createdDate;
    public UUID uuid;

    public Debt() {
        this.state = -1;
        this.uuid = UUID.randomUUID();
        this.createdDate = new Date();
        this.balance = "0";
    }

    public Debt(UUID uuid) {
        this.state = -1;
        this.uuid = uuid;
        this.createdDate = new Date();
        this.balance = "0";
    }

    public  int getState() { return this.state; }

    public  String toString() { return this.name; }

    // Parcelling part
    public Debt(Parcel in){
        this.state = in.readInt();
        this.uuid = (UUID) in.readValue(UUID.class.getClassLoader());
        this.contactId = (UUID) in.readValue(UUID.class.getClassLoader());
        this.name = in.readString();
        this.note = in.readString();
        this.amount = in.readString();
        this.balance = in.readString();
        this.interestRate = in.readDouble();
        this.currency = in.readString();
        this.repeatType = in.readByte() == 0 ? null : in.readInt();
        long tmpCreated = in.readLong();
        this.createdDate = tmpCreated != -1 ? new Date(tmpCreated) : null;
        long tmpDue = in.readLong();
        this.dueDate = tmpDue != -1 ? new Date(tmpDue) : null;
        long tmpPaid = in.readLong();
        this.paidDate = tmpPaid != -1 ? new Date(tmpPaid) : null;
        this.owedToMe = in.readByte() != 0;
        this.archived = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeValue(this.uuid);
        dest.writeValue(this.contactId);
        dest.writeString(this.name);
        dest.writeString(this.note);
        dest.writeString(this.amount);
        dest.writeString(this.balance);
        dest.writeDouble(this.interestRate);
        dest.writeString(this.currency);
        if (this.repeatType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.repeatType);
        }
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
        dest.writeByte((byte) (this.archived ? 1 : 0));
    }

    public static final Parcelable.Creator<Debt> CREATOR = new DebtCreator();

    @Override
    public int describeContents() {
        return 0;
    }
}
