/*
 * Rebuilds Debt objects from parcels and allocates typed Debt arrays on behalf of Debt.CREATOR.
 */
package app.debt;

import android.os.Parcel;
import android.os.Parcelable;

final public class DebtCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel in) {
        return new Debt(in);
    }

    public Object[] newArray(int size) {
        return new Debt[size];
    }
}
