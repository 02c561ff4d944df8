/*
 * Rebuilds a ResultParcel from a header block, keeping only field 2 as its int and skipping all
 * other fields.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ResultCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int i = 0;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // If field 2 is absent the result holds 0. If it appears twice, the later value wins.
            if (((char) readInt) != 2) {
                ParcelReader.skipField(parcel, readInt);
            } else {
                i = ParcelReader.readInt(parcel, readInt);
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new ResultParcel(i);
    }

    public final Object[] newArray(int i) {
        return new ResultParcel[i];
    }
}
