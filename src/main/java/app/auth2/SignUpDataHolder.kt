/*
 * Accumulates the state of a multi-step sign-up flow, plus lists of allowed and already completed
 * fields. The add and fill methods store values and mark their fields completed, reset returns the
 * flow state to defaults, and toSignUpData extracts a smaller copy. The Parcelable code writes and
 * reads fields in one fixed order, so both sides must change together.
 */
package app.auth2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import date.Birthday
import ui.countries.Country
import java.io.Serializable
import java.util.Locale
import app.model.Gender
import signup.SignUpField
import signup.SignUpIncompleteFields

class SignUpDataHolder() : Parcelable {

    var country: Country? = null
    /**
     * JvmName renames the generated setter so it doesn't clash on the JVM with the explicit
     * setPhone below; the same holds for phoneMask, codeLength and metaInfo.
     */
    @set:JvmName("phoneValue")
    var phone: String? = null
    @set:JvmName("phoneMaskValue")
    var phoneMask: String? = null
    var login: String? = null
    /**
     * Read by reset: when true, PASSWORD is left out of the rebuilt allowed fields.
     */
    var passwordRequired = false

    /**
     * Profile and password fields have private setters; outside the class they change only through
     * fillProfile, addPassword, addBirthday and reset.
     */
    var avatarUri: Uri? = null
        private set
    var firstName: String? = null
        private set
    var lastName: String? = null
        private set
    var name: String? = null
        private set
    var gender = Gender.UNDEFINED
        private set
    var birthday: Birthday? = null
        private set

    var password: String? = null
        private set
    var sessionToken: String? = null
    var allowedFields: List<SignUpField> = SignUpField.defaultFields()
    val completedFields = mutableListOf<SignUpField>()
    /**
     * Plain concatenation, allowed first then completed; a field present in both lists appears
     * twice.
     */
    val allFields: List<SignUpField>
        get() = this.allowedFields + this.completedFields
    var termsAccepted = false
    var verificationInfo: SignUpIncompleteFields? = null
    var externalId: String? = null

    @set:JvmName("codeLengthValue")
    var codeLength: Int = 8

    var primary: Boolean = false

    var skipAllowed: Boolean = false

    // при замене начальной мета-информации текущая сбрасывается на неё же
    var initialMetaInfo: AuthPhoneResult = AuthPhoneResult.fallback()
        set(value) {
            field = value
            metaInfo = value
        }

    /**
     * Starts with initialMetaInfo's starting value; afterwards it changes on its own until
     * initialMetaInfo is assigned again.
     */
    @set:JvmName("metaInfoValue")
    var metaInfo: AuthPhoneResult = initialMetaInfo

    /**
     * Setter forms of these properties, as the screens call them.
     */
    fun setPhone(phone: String?) {
        this.phone = phone
    }

    fun setPhoneMask(phoneMask: String?) {
        this.phoneMask = phoneMask
    }

    fun setCodeLength(codeLength: Int) {
        this.codeLength = codeLength
    }

    fun setMetaInfo(metaInfo: AuthPhoneResult) {
        this.metaInfo = metaInfo
    }

    /**
     * passwordRequired, primary, skipAllowed, codeLength and both meta infos are left as they are
     * by a reset.
     */
    fun reset() {
        country = null
        phone = null
        phoneMask = null
        login = null
        avatarUri = null
        firstName = null
        lastName = null
        gender = Gender.UNDEFINED
        birthday = null
        password = null
        sessionToken = null
        allowedFields = if (passwordRequired) {
            // A fresh mutable copy is edited, so the default list itself is untouched; remove
            // drops the first PASSWORD entry and does nothing if none is present.
            SignUpField.defaultFields().toMutableList().apply {
                remove(SignUpField.PASSWORD)
            }
        } else {
            SignUpField.defaultFields()
        }
        completedFields.clear()
        termsAccepted = false
        verificationInfo = null
        externalId = null
    }

    fun addPassword(password: String) {
        this.password = password
        // Each call appends another PASSWORD entry, so repeated calls leave duplicates in
        // completedFields; addBirthday behaves the same way.
        completedFields.add(SignUpField.PASSWORD)
    }

    fun addBirthday(birthday: Birthday) {
        this.birthday = birthday
        completedFields.add(SignUpField.BIRTHDAY)
    }

    fun fillProfile(
        name: String?,
        firstName: String?,
        lastName: String?,
        gender: Gender,
        avatarUri: Uri?
    ) {
        // Null names leave the stored values unchanged, while gender and avatarUri are always
        // overwritten, a null avatar included.
        name?.let { this.name = it }
        firstName?.let { this.firstName = firstName }
        lastName?.let { this.lastName = lastName }
        this.gender = gender
        this.avatarUri = avatarUri
        // Marks all four profile fields completed in one step, whichever of the names were given.
        completedFields += SignUpField.NAME
        completedFields += SignUpField.FIRST_LAST_NAME
        completedFields += SignUpField.GENDER
        completedFields += SignUpField.AVATAR
    }

    /**
     * Only phone, gender, birthday and avatar are copied; names, password and token are not.
     */
    fun toSignUpData(): SignUpData =
        SignUpData(
            phone = phone,
            gender = gender,
            birthday = birthday,
            avatarUri = avatarUri
        )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Adding, removing or moving a field here without the same change in createFromParcel
        // shifts every later value.
        dest.writeParcelable(country, 0)
        dest.writeString(phone)
        dest.writeString(phoneMask)
        dest.writeString(login)
        // Booleans are written as 1 or 0 and read back by comparing with 1.
        dest.writeInt(if (passwordRequired) 1 else 0)

        dest.writeParcelable(avatarUri, 0)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(name)
        dest.writeString(gender.name)
        dest.writeParcelable(birthday, 0)
        dest.writeString(password)
        dest.writeString(sessionToken)
        dest.writeSerializableList(allowedFields)
        dest.writeSerializableList(completedFields)
        dest.writeInt(if (termsAccepted) 1 else 0)
        dest.writeParcelable(verificationInfo, 0)
        dest.writeString(externalId)
        dest.writeParcelable(initialMetaInfo, 0)
        dest.writeParcelable(metaInfo, 0)
        dest.writeInt(if (primary) 1 else 0)
        dest.writeInt(codeLength)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SignUpDataHolder> = object : Parcelable.Creator<SignUpDataHolder> {
            override fun createFromParcel(s: Parcel): SignUpDataHolder = SignUpDataHolder().apply {
                country = s.readParcelable(Country::class.java.classLoader)
                phone = s.readString()
                phoneMask = s.readString()
                login = s.readString()
                passwordRequired = s.readInt() == 1
                avatarUri = s.readParcelable(Uri::class.java.classLoader)
                firstName = s.readString()
                lastName = s.readString()
                name = s.readString()
                // неизвестное значение пола превращается в UNDEFINED
                gender = s.readString()?.let {
                    try {
                        Gender.valueOf(it.uppercase(Locale.US))
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: Gender.UNDEFINED
                birthday = s.readParcelable(Birthday::class.java.classLoader)
                password = s.readString()
                sessionToken = s.readString()
                allowedFields = s.readSerializableList<SignUpField>()
                // completedFields is a val, so restored entries are appended to the new holder's
                // empty list.
                completedFields.addAll(s.readSerializableList<SignUpField>())
                termsAccepted = s.readInt() == 1
                verificationInfo = s.readParcelable(SignUpIncompleteFields::class.java.classLoader)
                externalId = s.readString()
                // initialMetaInfo must be read before metaInfo: its setter also overwrites
                // metaInfo, so the next line restores the separately saved current value; a null
                // entry falls back to AuthPhoneResult.fallback().
                initialMetaInfo = s.readParcelable(AuthPhoneResult::class.java.classLoader) ?: AuthPhoneResult.fallback()
                metaInfo = s.readParcelable(AuthPhoneResult::class.java.classLoader) ?: AuthPhoneResult.fallback()
                primary = s.readInt() == 1
                codeLength = s.readInt()
            }

            override fun newArray(size: Int): Array<SignUpDataHolder?> = arrayOfNulls(size)
        }

        @Suppress("UNCHECKED_CAST")
        private fun <T : Serializable> Parcel.readSerializableList(): MutableList<T> {
            val size = readInt()
            return (0 until size).mapTo(mutableListOf()) { readSerializable() as T }
        }

        private fun <T : Serializable> Parcel.writeSerializableList(c: Collection<T>) {
            writeInt(c.size)
            c.forEach { writeSerializable(it) }
        }
    }
}
