/*
 * Carries the result of a phone verification as a parcelable value in two shapes, one with a phone
 * mask and one without. Each holds a sid, authentication and auth-required flags, and an optional
 * ValidatePhoneResult. Each CREATOR reads the fields in exactly the order writeToParcel writes
 * them, so the two must change together.
 */
package app.phone.verification

import auth.ValidatePhoneResult
import serialize.Parcel2

/**
 * Parcel layout: sid, authenticated, authRequired, result, then any subclass fields after them.
 */
sealed class VerificationOutcome(
    val sid: String,
    val authenticated: Boolean,
    val authRequired: Boolean,
    val result: ValidatePhoneResult?
) : Parcel2.BaseItem() {

    /**
     * Adds no fields, so it uses the base writeToParcel unchanged.
     */
    class SidOutcome(sid: String, authenticated: Boolean, authRequired: Boolean, result: ValidatePhoneResult? = null) :
        VerificationOutcome(sid, authenticated, authRequired, result) {

        companion object CREATOR : Parcel2.ItemCreator<SidOutcome> {
            override fun create(s: Parcel2): SidOutcome {
                return SidOutcome(
                    s.readString()!!,
                    s.readBoolean(),
                    s.readBoolean(),
                    s.readParcelable(ValidatePhoneResult::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<SidOutcome?> {
                return arrayOfNulls(size)
            }
        }
    }

    class MaskedOutcome(sid: String, authenticated: Boolean, authRequired: Boolean, result: ValidatePhoneResult? = null, val phoneMask: String) :
        VerificationOutcome(sid, authenticated, authRequired, result) {

        override fun writeToParcel(s: Parcel2) {
            // Must stay after super, because create() reads phoneMask last.
            super.writeToParcel(s)
            s.writeString(phoneMask)
        }

        companion object CREATOR : Parcel2.ItemCreator<MaskedOutcome> {
            override fun create(s: Parcel2): MaskedOutcome {
                return MaskedOutcome(
                    s.readString()!!,
                    s.readBoolean(),
                    s.readBoolean(),
                    s.readParcelable(ValidatePhoneResult::class.java.classLoader),
                    s.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MaskedOutcome?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(s: Parcel2) {
        s.writeString(sid)
        s.writeBoolean(authenticated)
        s.writeBoolean(authRequired)
        s.writeParcelable(result)
    }
}
