/*
 * Carries a subset of sign-up data across a Parcel2 boundary: writeTo stores phone, gender,
 * birthday and avatar in a fixed order, and the creator reads them back in that same order, so the
 * two must change together.
 */
package app.auth2

import android.net.Uri
import date.Birthday
import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator
import app.model.Gender
import java.util.Locale

/**
 * Данные регистрации: телефон, пол, дата рождения и аватар.
 */
data class SignUpData(
    val phone: String?,
    private val gender: Gender,
    private val birthday: Birthday?,
    private val avatarUri: Uri?
) : BaseItem() {

    override fun writeTo(s: Parcel2) {
        s.writeString(phone)
        // Gender is stored as its value string; on reading, that string is upper-cased and matched
        // against the constant names.
        s.writeString(gender.value)
        s.writeParcelable(birthday)
        s.writeParcelable(avatarUri)
    }

    companion object {

        @JvmField
        val CREATOR: ItemCreator<SignUpData> = object : ItemCreator<SignUpData> {

            override fun create(s: Parcel2): SignUpData {
                return SignUpData(
                    phone = s.readString(),
                    // неизвестное значение пола превращается в UNDEFINED
                    gender = s.readString()?.let {
                        try {
                            // Locale.US keeps upper-casing independent of the device locale; for
                            // example "male" becomes "MALE" before the lookup.
                            Gender.valueOf(it.uppercase(Locale.US))
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                    } ?: Gender.UNDEFINED,
                    birthday = s.readParcelable(Birthday::class.java.classLoader),
                    avatarUri = s.readParcelable(Uri::class.java.classLoader)
                )
            }

            // Returns an all-null array of the requested size, as the creator contract requires.
            override fun newArray(size: Int): Array<SignUpData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
