/*
 * Rebuilds a MediaParcel from a header block of tagged fields: an int, two strings, a nested
 * MediaParcel and a binder. The fields may come in any order and are read until the block ends.
 */
package app.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class MediaParcelCreator implements Parcelable.Creator {
    public final Object[] newArray(int i) {
        return new MediaParcel[i];
    }

    public final Object createFromParcel(Parcel parcel) {
        IBinder iBinder = null;
        int end = ParcelReader.readHeader(parcel);
        int i = 0;
        String str = null;
        String str2 = null;
        MediaParcel nested = null;
        // Each field starts with an int whose low 16 bits, taken by the char cast, are the field
        // id. For example, id 4 reads a nested MediaParcel with this same creator.
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            switch ((char) readInt) {
                case 1:
                    i = ParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    str = ParcelReader.readString(parcel, readInt);
                    break;
                case 3:
                    str2 = ParcelReader.readString(parcel, readInt);
                    break;
                case 4:
                    nested = ParcelReader.readParcelable(parcel, readInt, MediaParcel.CREATOR);
                    break;
                case 5:
                    iBinder = ParcelReader.readBinder(parcel, readInt);
                    break;
                default:
                    // Unknown ids are skipped, so parcels with extra fields still parse. Missing
                    // fields keep their defaults of 0 or null.
                    ParcelReader.skipField(parcel, readInt);
                    break;
            }
        }
        // Checks the parcel position against the block end after the loop stops.
        ParcelReader.checkEnd(parcel, end);
        return new MediaParcel(i, str, str2, nested, iBinder);
    }
}
