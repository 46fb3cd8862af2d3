/*
 * Holds validation screen state for three kinds of target, a login, an email and a phone, and
 * moves it through Parcel2. The sealed base keeps the shared fields, with sid, attempts and
 * response declared var so they can change after construction, and subclasses reuse phone and
 * maskedPhone for a login or an email address. Each subclass writes only the fields it needs, and
 * its CREATOR reads them back in exactly that order, leaving the rest at their defaults.
 * displayPhone is non-null only for the phone variant.
 */
package auth.data

import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator
import auth.VerificationInfo

sealed class ValidationScreenData(
    val phone: String,
    val maskedPhone: String,
    var sid: String,
    val isAllowResend: Boolean = false,
    var attempts: Int = 0,
    var response: VerificationInfo? = null,
    val isRetryAllowed: Boolean = false,
    val isCallAvailable: Boolean = false,
    val isLoginFlow: Boolean = false
) : BaseItem() {
    /**
     * Null for login and email data; PhoneValidationData returns the phone it was built with.
     */
    abstract val displayPhone: String?

    class LoginValidationData(
        login: String,
        maskedPhone: String,
        sid: String,
        isRetryAllowed: Boolean = false,
        isCallAvailable: Boolean = false,
        attempts: Int = 0
    ) : ValidationScreenData(
        phone = login,
        maskedPhone = maskedPhone,
        sid = sid,
        attempts = attempts,
        response = null,
        isRetryAllowed = isRetryAllowed,
        isCallAvailable = isCallAvailable,
        isLoginFlow = false
    ) {
        override val displayPhone: String?
            get() = null

        // Layout is phone (the login), maskedPhone, sid, isRetryAllowed, isCallAvailable,
        // attempts; response, isAllowResend and isLoginFlow are not written, so after a round trip
        // they are null, false and false.
        override fun writeToParcel(dest: Parcel2) {
            dest.writeString(phone)
            dest.writeString(maskedPhone)
            dest.writeString(sid)
            dest.writeBoolean(isRetryAllowed)
            dest.writeBoolean(isCallAvailable)
            dest.writeInt(attempts)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<LoginValidationData> =
                object : ItemCreator<LoginValidationData> {
                    override fun createFromParcel(source: Parcel2): LoginValidationData {
                        // Reads in the writeToParcel order; each !! throws if a string comes back
                        // null.
                        val phone = source.readString()!!
                        val maskedPhone = source.readString()!!
                        val sid = source.readString()!!
                        val isRetryAllowed = source.readBoolean()
                        val isCallAvailable = source.readBoolean()
                        val attempts = source.readInt()
                        // login receives the value written from phone, since the base stores the
                        // login in that field.
                        return LoginValidationData(
                            login = phone,
                            maskedPhone = maskedPhone,
                            sid = sid,
                            isRetryAllowed = isRetryAllowed,
                            isCallAvailable = isCallAvailable,
                            attempts = attempts
                        )
                    }

                    override fun newArray(size: Int): Array<LoginValidationData?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Email variant: the login and its masked form go into phone and maskedPhone, and every other
     * base field keeps its default, so attempts starts at 0 and response is null.
     */
    class EmailValidationData(
        login: String,
        maskedEmail: String,
        sid: String
    ) : ValidationScreenData(
        phone = login,
        maskedPhone = maskedEmail,
        sid = sid
    ) {
        override val displayPhone: String?
            get() = null

        /**
         * Only phone, maskedPhone and sid are written; attempts and response come back at their
         * defaults of 0 and null.
         */
        override fun writeToParcel(dest: Parcel2) {
            dest.writeString(phone)
            dest.writeString(maskedPhone)
            dest.writeString(sid)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<EmailValidationData> =
                object : ItemCreator<EmailValidationData> {
                    override fun createFromParcel(source: Parcel2): EmailValidationData {
                        val email = source.readString()!!
                        val maskedEmail = source.readString()!!
                        val sid = source.readString()!!
                        return EmailValidationData(
                            login = email,
                            maskedEmail = maskedEmail,
                            sid = sid
                        )
                    }

                    override fun newArray(size: Int): Array<EmailValidationData?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Phone variant, the only one that carries every base field and can hold a VerificationInfo;
     * allowResend is stored as isAllowResend.
     */
    class PhoneValidationData(
        phone: String,
        maskedPhone: String,
        sid: String,
        allowResend: Boolean = false,
        attempts: Int = 0,
        response: VerificationInfo? = null,
        isRetryAllowed: Boolean = false,
        isCallAvailable: Boolean = false,
        isLoginFlow: Boolean = false
    ) : ValidationScreenData(
        phone = phone,
        maskedPhone = maskedPhone,
        sid = sid,
        isAllowResend = allowResend,
        attempts = attempts,
        response = response,
        isRetryAllowed = isRetryAllowed,
        isCallAvailable = isCallAvailable,
        isLoginFlow = isLoginFlow
    ) {
        /**
         * Returns phoneNumber, which holds the phone passed to the constructor; the getter is only
         * reached after construction has set it.
         */
        override val displayPhone: String?
            get() = phoneNumber

        private val phoneNumber: String = phone

        /**
         * Writes all nine fields; response may be null, and createFromParcel reads the same nine
         * in this order.
         */
        override fun writeToParcel(dest: Parcel2) {
            dest.writeString(phone)
            dest.writeString(maskedPhone)
            dest.writeString(sid)
            dest.writeBoolean(isAllowResend)
            dest.writeInt(attempts)
            dest.writeParcelable(response)
            dest.writeBoolean(isRetryAllowed)
            dest.writeBoolean(isCallAvailable)
            dest.writeBoolean(isLoginFlow)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<PhoneValidationData> =
                object : ItemCreator<PhoneValidationData> {
                    override fun createFromParcel(source: Parcel2): PhoneValidationData {
                        val phone = source.readString()!!
                        val maskedPhone = source.readString()!!
                        val sid = source.readString()!!
                        val isAllowResend = source.readBoolean()
                        val attempts = source.readInt()
                        // The cast allows null, matching the nullable response field.
                        val response = source.readParcelable(VerificationInfo::class.java.classLoader) as VerificationInfo?
                        val isRetryAllowed = source.readBoolean()
                        val isCallAvailable = source.readBoolean()
                        val isLoginFlow = source.readBoolean()
                        // allowResend takes the value read as isAllowResend, since the constructor
                        // uses that name for the base field.
                        return PhoneValidationData(
                            phone = phone,
                            maskedPhone = maskedPhone,
                            sid = sid,
                            allowResend = isAllowResend,
                            attempts = attempts,
                            response = response,
                            isRetryAllowed = isRetryAllowed,
                            isCallAvailable = isCallAvailable,
                            isLoginFlow = isLoginFlow
                        )
                    }

                    override fun newArray(size: Int): Array<PhoneValidationData?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
