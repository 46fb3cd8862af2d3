/*
 * Carries a validated phone's state between auth screens as a Parcel2 item. The reader takes
 * values back by position, so writeToParcel and CREATOR must list the fields in the same order. A
 * new field has to be added at the same place in both.
 */
package authflow

import app.auth2.AuthPhoneResult
import auth.data.LibverifyScreenData
import auth.data.ValidationScreenData
import serialize.Parcel2

/**
 * What the auth screen needs to go on with a validated phone: whether it came from an outside
 * sign-in, the validation screen's data and sid, the sign-up data for the code screen, and how the
 * auth started.
 */
class ValidatePhoneData(
    val isOAuth: Boolean,
    val screenData: ValidationScreenData,
    val sid: String,
    val signUpData: LibverifyScreenData.SignUpData?,
    val authMetaInfo: AuthPhoneResult
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        // The order here is the format: boolean, screen data, sid, sign-up data, then meta info.
        s.writeBoolean(isOAuth)
        s.writeParcelable(screenData)
        s.writeString(sid)
        s.writeParcelable(signUpData)
        s.writeParcelable(authMetaInfo)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<ValidatePhoneData> {
            // Reads in write order. The !! operators make a parcel that lacks screenData, sid or
            // metaInfo throw NullPointerException; only signUpData may come back null.
            override fun createFromParcel(s: Parcel2): Any = ValidatePhoneData(
                s.readBoolean(),
                s.readParcelable<ValidationScreenData>(ValidationScreenData::class.java.classLoader)!!,
                s.readString()!!,
                s.readParcelable<LibverifyScreenData.SignUpData>(LibverifyScreenData::class.java.classLoader),
                s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!!
            )

            // Required by the creator for array parcelling; every entry starts null.
            override fun newArray(size: Int): Array<ValidatePhoneData?> = arrayOfNulls(size)
        }
    }
}
