package app.parcel;

import C0.b_2;

import E0.f_2;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableStringPair extends b_2 {
    /**
     * Parcelable requires this static CREATOR field; the Parcel constructor below rebuilds an
     * instance from a parcel.
     */
    public static final Parcelable.Creator<ParcelableStringPair> CREATOR = new f_2(15);

    public ParcelableStringPair(Parcel parcel) {
        super(parcel);
    }

    public ParcelableStringPair(String str, String str2) {
        super(str, str2);
    }
}
