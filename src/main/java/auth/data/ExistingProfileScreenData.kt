/*
 * Carries the existing-profile screen's inputs across a Parcel2 as a string, a parcelable profile,
 * a flag and a string, written and read in that order.
 */
package auth.data

import auth.ProfileInfo
import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator

/**
 * The existing-profile screen ("continue as X"): the login (phone) typed, the profile found for it,
 * whether the password must be asked and the validation session.
 */
class ExistingProfileScreenData(
    val login: String,
    val authProfileInfo: ProfileInfo,
    val askPassword: Boolean,
    val sid: String
) : BaseItem() {

    // Read back in the same order by CREATOR.
    override fun writeToParcel(dest: Parcel2) {
        dest.writeString(login)
        dest.writeParcelable(authProfileInfo)
        dest.writeBoolean(askPassword)
        dest.writeString(sid)
    }

    companion object {
        @JvmField
        val CREATOR: ItemCreator<ExistingProfileScreenData> = object : ItemCreator<ExistingProfileScreenData> {
            // login and sid are non-null fields, so writeToParcel never writes null for them and
            // the !! reads hold for parcels it wrote. Any change to the order would shift every
            // value.
            override fun createFrom(s: Parcel2) = ExistingProfileScreenData(
                s.readString()!!,
                s.readParcelable<ProfileInfo>(ProfileInfo::class.java.classLoader)!!,
                s.readBoolean(),
                s.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ExistingProfileScreenData>(size)
        }
    }
}
