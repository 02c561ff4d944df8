/*
 * Parcelable pair of ints, written as field 1 (width) and field 2 (height) inside a header block,
 * and read back by IntPairCreator.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import app.tasks.ConfigHelper;
import parcel.BaseParcelable;

public final class IntPairParcelable extends BaseParcelable {
    public static final Parcelable.Creator<IntPairParcelable> CREATOR = new IntPairCreator();
    public final int width;
    public final int height;

    public IntPairParcelable(int i, int i2) {
        this.width = i;
        this.height = i2;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // beginHeader returns a position that endHeader needs to close the block, so both field
        // writes must sit between the two calls.
        int header = ConfigHelper.beginHeader(parcel, 20293);
        ConfigHelper.writeInt(parcel, 1, this.width);
        ConfigHelper.writeInt(parcel, 2, this.height);
        ConfigHelper.endHeader(parcel, header);
    }
}
