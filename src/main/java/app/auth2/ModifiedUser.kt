/*
 * Parcels an edited silent-sign-in account together with an optional new photo. A boolean flag
 * written before the photo fields tells the reader whether a uri and a bitmap follow.
 */
package app.auth2

import android.graphics.Bitmap
import jalsavel.AuthInfoItem
import serialize.Parcel2

/**
 * A silent-sign-in account as the user changed it (its shown info and a new photo); the account
 * list shows it over what the provider app gave.
 */
class ModifiedUser(val info: AuthInfoItem?, val photo: Photo?) : Parcel2.BaseItem() {

    /**
     * The chosen photo: where it is and, once loaded, its picture.
     */
    class Photo(val uri: String?, val bitmap: Bitmap?)

    override fun writeToParcel(s: Parcel2) {
        s.writeParcelable(info)
        /**
         * Without this flag the reader could not tell a missing photo from a photo whose fields
         * are both null. For example, when photo is null only info and false are written.
         */
        s.writeBoolean(photo != null)
        photo?.let {
            s.writeString(it.uri)
            s.writeParcelable(it.bitmap)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<ModifiedUser> {
            // Reads in the order writeToParcel wrote: info, the flag, then the uri and bitmap only
            // when the flag is true.
            override fun createFromParcel(s: Parcel2) = ModifiedUser(
                s.readParcelable(AuthInfoItem::class.java.classLoader),
                if (s.readBoolean()) Photo(s.readString(), s.readParcelable(Bitmap::class.java.classLoader)) else null
            )

            override fun newArray(size: Int) = arrayOfNulls<ModifiedUser>(size)
        }
    }
}
