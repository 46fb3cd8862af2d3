package auth.flow2

import app.auth2.AuthPhoneResult
import auth.data.LibverifyScreenData
import auth.data.ValidationScreenData
import serialize.Parcel2

/**
 * What the phone-code step needs: the validation screen data, its session, the libverify data when
 * the code can go through libverify (it then takes precedence), and the running auth's meta info.
 */
class ValidatePhoneData(
    val isOAuth: Boolean,
    val validationData: ValidationScreenData,
    val sid: String,
    val signUpData: LibverifyScreenData.SignUpData?,
    val authMetaInfo: AuthPhoneResult
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeBoolean(isOAuth)
        s.writeParcelable(validationData)
        s.writeString(sid)
        s.writeParcelable(signUpData)
        s.writeParcelable(authMetaInfo)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<ValidatePhoneData> {
            override fun create(s: Parcel2) = ValidatePhoneData(
                s.readBoolean(),
                s.readParcelable<ValidationScreenData>(ValidationScreenData::class.java.classLoader)!!,
                s.readString()!!,
                s.readParcelable<LibverifyScreenData.SignUpData>(LibverifyScreenData::class.java.classLoader),
                s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<ValidatePhoneData>(size)
        }
    }
}
