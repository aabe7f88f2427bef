/*
 * Key/value pair stored in media3's VorbisComment, made Parcelable under this class's own type.
 */
package app.parcel;

import androidx.media3.extractor.metadata.flac.VorbisComment;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableStringPair extends VorbisComment {
    /**
     * Declared here so unparceling builds this class instead of the base VorbisComment, whose
     * inherited CREATOR would otherwise be found; newArray serves typed-array reads.
     */
    public static final Parcelable.Creator<ParcelableStringPair> CREATOR = new Parcelable.Creator<ParcelableStringPair>() {
        @Override
        public ParcelableStringPair createFromParcel(Parcel in) {
            return new ParcelableStringPair(in);
        }

        @Override
        public ParcelableStringPair[] newArray(int size) {
            return new ParcelableStringPair[size];
        }
    };

    public ParcelableStringPair(Parcel parcel) {
        super(parcel);
    }

    public ParcelableStringPair(String key, String value) {
        super(key, value);
    }
}
