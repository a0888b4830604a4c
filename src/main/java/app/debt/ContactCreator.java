/*
 * Rebuilds ContactDebt objects from a Parcel for ContactDebt.CREATOR, and allocates typed
 * ContactDebt arrays for Parcel readers.
 */
package app.debt;

import android.os.Parcel;
import android.os.Parcelable;

public final class ContactCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new ContactDebt(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new ContactDebt[size];
    }
}
