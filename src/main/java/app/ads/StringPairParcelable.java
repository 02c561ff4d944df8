/*
 * Parcelable name/value string pair, written as field 1 (name) and field 2 (value) inside one
 * header block, and read back by StringPairCreator.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import app.tasks.ConfigHelper;
import parcel.BaseParcelable;

public final class StringPairParcelable extends BaseParcelable {
    public static final Parcelable.Creator<StringPairParcelable> CREATOR = new StringPairCreator();
    public final String name;
    public final String value;

    public StringPairParcelable(String str, String str2) {
        this.name = str;
        this.value = str2;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        // The same header value is used as in IntPairParcelable. endHeader closes the block at the
        // position that beginHeader returned.
        int header = ConfigHelper.beginHeader(parcel, 20293);
        ConfigHelper.writeString(parcel, 1, this.name);
        ConfigHelper.writeString(parcel, 2, this.value);
        ConfigHelper.endHeader(parcel, header);
    }
}
