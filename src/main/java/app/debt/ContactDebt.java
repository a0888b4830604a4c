/*
 * Holds one contact's debt summary (name, id, photo URI, amounts owed each way, their net
 * difference and currency) and carries it between Android components as a Parcelable.
 */
package app.debt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ContactDebt implements Parcelable {

    public static final Parcelable.Creator<ContactDebt> CREATOR = new ContactCreator();

    public String name;

    public UUID id;

    public String photoUri;

    public double owedToMe;

    public double owedByMe;

    public double difference;

    public String currency;

    public ContactDebt() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeValue stores the UUID as a tagged Serializable, so a null id is written and read
        // back as null.
        dest.writeValue(this.id);
        dest.writeString(this.photoUri);
        dest.writeDouble(this.owedToMe);
        dest.writeDouble(this.owedByMe);
        dest.writeDouble(this.difference);
        dest.writeString(this.currency);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    public ContactDebt(Parcel in) {
        this.name = in.readString();
        this.id = (UUID) in.readValue(UUID.class.getClassLoader());
        this.photoUri = in.readString();
        this.owedToMe = in.readDouble();
        this.owedByMe = in.readDouble();
        this.difference = in.readDouble();
        this.currency = in.readString();
    }
}
