/*
 * Models two kinds of verification screen state, login (AuthData) and sign-up (SignUpData), and
 * moves them through Parcel2. Each subclass hands phone, sid and extraSid to the sealed base and
 * wraps its own payload in a VerifyStep as screenState. AuthData appends its fields after the base
 * layout, while SignUpData writes its own layout and takes phone from the nested validation data.
 * SignUpData.create turns a VerificationInfo into screen data.
 */
package auth.data

import android.content.Context
import app.auth.PhoneFormatter
import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator
import app.verify.VerifyStep
import auth.VerificationInfo
import app.auth.request.AuthRequest
import java.util.Objects

/**
 * screenState is never written to a parcel; each CREATOR rebuilds it by calling the subclass
 * constructor with the restored payload.
 */
sealed class LibverifyScreenData(
    val phone: String,
    open val sid: String,
    open val extraSid: String?,
    val screenState: VerifyStep
) : BaseItem() {
    /**
     * Parcel layout is the base's phone, sid and extraSid, then authState and phoneMask.
     */
    class AuthData(
        phone: String,
        sid: String,
        extraSid: String?,
        private val authState: AuthRequest,
        val phoneMask: String
    ) : LibverifyScreenData(
        phone = phone,
        sid = sid,
        extraSid = extraSid,
        screenState = VerifyStep.AuthStep(authState)
    ) {
        /**
         * The class check makes an AuthData never equal a SignUpData, even when phone, sid and extraSid
         * all match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as AuthData
            return phone == other.phone &&
                    sid == other.sid &&
                    extraSid == other.extraSid &&
                    authState == other.authState &&
                    phoneMask == other.phoneMask
        }

        /**
         * The "auth" tag keeps this hash apart from a SignUpData with the same phone, sid and
         * extraSid.
         */
        override fun hashCode(): Int = Objects.hash(
            "auth",
            phone,
            sid,
            extraSid,
            authState,
            phoneMask
        )

        override fun writeToParcel(dest: Parcel2) {
            // This call must come first: createFromParcel reads phone, sid and extraSid before
            // authState, so moving it would shift every later read.
            super.writeToParcel(dest)
            dest.writeParcelable(authState)
            dest.writeString(phoneMask)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<AuthData> = object : ItemCreator<AuthData> {
                override fun createFromParcel(source: Parcel2): AuthData {
                    // Reads back in write order; each !! throws if a required value comes back
                    // null, while extraSid may be null.
                    val phone = source.readString()!!
                    val sid = source.readString()!!
                    val extraSid = source.readString()
                    // Named screenState here but passed as authState; the constructor wraps it in
                    // VerifyStep.AuthStep again.
                    val screenState = source.readParcelable<AuthRequest>(AuthRequest::class.java.classLoader)!!
                    val phoneMask = source.readString()!!
                    return AuthData(
                        phone = phone,
                        sid = sid,
                        extraSid = extraSid,
                        authState = screenState,
                        phoneMask = phoneMask
                    )
                }

                override fun newArray(size: Int): Array<AuthData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * phone is not a parameter: it comes from phoneSignUpValidationData, so the screen's phone and
     * the validation data's phone always agree.
     */
    class SignUpData(
        private val phoneSignUpValidationData: auth.data.ValidationScreenData.PhoneValidationData,
        sid: String,
        extraSid: String?
    ) : LibverifyScreenData(
        phone = phoneSignUpValidationData.phone,
        sid = sid,
        extraSid = extraSid,
        screenState = VerifyStep.ValidationStep(phoneSignUpValidationData)
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false
            other as SignUpData
            // Only phone, sid and extraSid are compared, so two instances whose validation data
            // differ in other fields still count as equal.
            return phone == other.phone &&
                    sid == other.sid &&
                    extraSid == other.extraSid
        }

        /**
         * Hashes the same three fields that equals compares, so equal objects share a hash.
         */
        override fun hashCode(): Int = Objects.hash(
            "signup",
            phone,
            sid,
            extraSid
        )

        override fun writeToParcel(dest: Parcel2) {
            // Skips the base writeToParcel because phone already travels inside the validation
            // data; the layout is validation data, then sid, then extraSid.
            dest.writeParcelable(phoneSignUpValidationData)
            dest.writeString(sid)
            dest.writeString(extraSid)
        }

        companion object {
            @JvmField
            val CREATOR: ItemCreator<SignUpData> =
                object : ItemCreator<SignUpData> {
                    override fun createFromParcel(source: Parcel2): SignUpData {
                        val phoneSignUpValidationData =
                            source.readParcelable<auth.data.ValidationScreenData.PhoneValidationData>(auth.data.ValidationScreenData.PhoneValidationData::class.java.classLoader)!!
                        // Kotlin evaluates these named arguments in source order, so sid is read
                        // before extraSid, matching the write order.
                        return SignUpData(
                            phoneSignUpValidationData = phoneSignUpValidationData,
                            sid = source.readString()!!,
                            extraSid = source.readString()
                        )
                    }

                    override fun newArray(size: Int): Array<SignUpData?> {
                        return arrayOfNulls(size)
                    }
                }

            // Builds sign-up screen data from a valid response, otherwise returns null.
            fun create(
                context: Context,
                phone: String,
                response: VerificationInfo,
                isRetryAllowed: Boolean = false,
                isCallAvailable: Boolean = false,
                isLoginFlow: Boolean = false
            ): SignUpData? {
                // An invalid response yields null without building anything, so callers must
                // handle a missing screen.
                return if (response.isValid()) {
                    // maskedPhone holds the formatter's output while phone keeps the raw value;
                    // both go into the validation data.
                    val maskedPhone = PhoneFormatter.format(context, phone)
                    // The same response.sid goes both into the validation data and into the
                    // screen's own sid.
                    SignUpData(
                        phoneSignUpValidationData = ValidationScreenData.PhoneValidationData(
                            phone = phone,
                            maskedPhone = maskedPhone,
                            sid = response.sid,
                            response = response,
                            isRetryAllowed = isRetryAllowed,
                            isCallAvailable = isCallAvailable,
                            isLoginFlow = isLoginFlow
                        ),
                        sid = response.sid,
                        extraSid = response.extraSid
                    )
                } else {
                    null
                }
            }
        }
    }

    /**
     * Shared layout is phone, sid, then the nullable extraSid. AuthData extends it, and SignUpData
     * overrides it without calling it.
     */
    override fun writeToParcel(dest: Parcel2) {
        dest.writeString(phone)
        dest.writeString(sid)
        dest.writeString(extraSid)
    }
}
