/*
 * Models the result of a phone check as a parcelable sealed hierarchy: a sid alone, a sid with a
 * phone mask, a mask with a resend flag, a bare flag, or a shared unknown value. Every shape ends
 * its parcel with the base authRequired flag, written after any subclass fields, and each CREATOR
 * reads the fields back in that order. fromResponse maps a response status to a shape, and
 * fromPhoneInfo builds one from phone info with authRequired set.
 */
package app.phone.verification

import auth.ValidatePhoneCheckResponse
import serialize.Parcel2
import phone.PhoneInfo

sealed class VerificationInfo(val authRequired: Boolean = false) : Parcel2.BaseItem() {

    class SidVerification(val sid: String, authRequired: Boolean = false) :
        VerificationInfo(authRequired) {
        override fun writeToParcel(s: Parcel2) {
            s.writeString(sid)
            // Subclass fields go first. super appends authRequired last, matching the read order
            // in create().
            super.writeToParcel(s)
        }

        /**
         * Named CREATOR so that Kotlin exposes the companion as a static CREATOR field on the
         * class.
         */
        companion object CREATOR : Parcel2.ItemCreator<SidVerification> {
            override fun create(s: Parcel2): SidVerification {
                return SidVerification(s.readString()!!, s.readBoolean())
            }

            override fun newArray(size: Int): Array<SidVerification?> {
                return arrayOfNulls(size)
            }
        }
    }

    class MaskedSidVerification(val phoneMask: String, val sid: String, authRequired: Boolean = false) :
        VerificationInfo(authRequired) {
        override fun writeToParcel(s: Parcel2) {
            s.writeString(phoneMask)
            s.writeString(sid)
            super.writeToParcel(s)
        }

        companion object CREATOR : Parcel2.ItemCreator<MaskedSidVerification> {
            override fun create(s: Parcel2): MaskedSidVerification {
                return MaskedSidVerification(s.readString()!!, s.readString()!!, s.readBoolean())
            }

            override fun newArray(size: Int): Array<MaskedSidVerification?> {
                return arrayOfNulls(size)
            }
        }
    }

    class MaskedResendVerification(
        val phoneMask: String,
        val sid: String,
        val resend: Boolean,
        authRequired: Boolean = false
    ) : VerificationInfo(authRequired) {
        override fun writeToParcel(s: Parcel2) {
            s.writeString(phoneMask)
            s.writeString(sid)
            s.writeBoolean(resend)
            super.writeToParcel(s)
        }

        companion object CREATOR : Parcel2.ItemCreator<MaskedResendVerification> {
            override fun create(s: Parcel2): MaskedResendVerification {
                // Reads in write order: phoneMask, sid, resend, then the base authRequired.
                // Swapping the two booleans would silently exchange resend and authRequired.
                return MaskedResendVerification(
                    s.readString()!!,
                    s.readString()!!,
                    s.readBoolean(),
                    s.readBoolean()
                )
            }

            override fun newArray(size: Int): Array<MaskedResendVerification?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has no fields of its own, so its parcel holds only authRequired from the base writeToParcel.
     */
    class FlagVerification(authRequired: Boolean = false) : VerificationInfo(authRequired) {

        companion object CREATOR : Parcel2.ItemCreator<FlagVerification> {
            override fun create(s: Parcel2): FlagVerification {
                return FlagVerification(s.readBoolean())
            }

            override fun newArray(size: Int): Array<FlagVerification?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A single shared instance; reading from a parcel skips the flag and returns it, and it always
     * has authRequired false.
     */
    class UnknownVerification private constructor() : VerificationInfo(false) {

        companion object {
            val UNKNOWN = UnknownVerification()
            @JvmField
            val CREATOR = object : Parcel2.ItemCreator<UnknownVerification> {
                override fun create(s: Parcel2): UnknownVerification {
                    // The flag is still read so that the boolean written by the base writeToParcel
                    // is consumed.
                    s.readBoolean()
                    return UNKNOWN
                }

                override fun newArray(size: Int): Array<UnknownVerification?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun writeToParcel(s: Parcel2) {
        s.writeBoolean(authRequired)
    }

    companion object {

        fun fromResponse(response: ValidatePhoneCheckResponse): VerificationInfo {
            // Statuses 0 to 4 map to the five concrete shapes. Statuses 2 and 3 differ only in
            // resend (false, then true). Any other status yields the shared UNKNOWN. Every result
            // here has authRequired false.
            return when (response.status) {
                0 -> SidVerification(response.sid)
                1 -> MaskedSidVerification(
                    response.phoneMask,
                    response.sid
                )
                2 -> MaskedResendVerification(
                    response.phoneMask,
                    response.sid,
                    false
                )
                3 -> MaskedResendVerification(
                    response.phoneMask,
                    response.sid,
                    true
                )
                4 -> FlagVerification()
                else -> UnknownVerification.UNKNOWN
            }
        }

        /**
         * Always sets authRequired true. An authorized user gets the masked sid shape. Otherwise,
         * a blank mask such as "  " falls back to sid only, and any other mask gives a masked
         * resend with resend true.
         */
        fun fromPhoneInfo(e: PhoneInfo): VerificationInfo {
            return if (e.isAuthorized) {
                MaskedSidVerification(e.phoneMask, e.sid, true)
            } else {
                if (e.phoneMask.isBlank())
                    SidVerification(e.sid, true)
                else
                    MaskedResendVerification(e.phoneMask, e.sid, true, true)
            }
        }

    }
}
