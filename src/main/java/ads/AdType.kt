/*
 * Names three ad kinds, parses them from text, and passes them through Android Parcels as their
 * ordinal.
 */
package ads

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale

enum class AdType : Parcelable {
    PRELOADER,
    REWARD,
    INTERSTITIAL;

    companion object {
        /**
         * Case-insensitive, so "reward" becomes REWARD; an unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        fun fromString(value: String): AdType {
            return valueOf(value.uppercase(Locale.ROOT))
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AdType> = object : Parcelable.Creator<AdType> {
            override fun createFromParcel(parcel: Parcel): AdType {
                // Reads back the ordinal that writeToParcel wrote, so INTERSTITIAL travels as 2;
                // both sides need the same constant order.
                return AdType.values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<AdType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }
}
