/*
 * Defines the verification steps as a sealed set of Parcel2 items, each writing its fields in
 * serializeTo and rebuilding itself in its CREATOR. Each create must read fields in the same order
 * and types that the matching serializeTo wrote them. CodeStep holds an optional code and note
 * plus a resent flag, ValidationStep wraps validation screen data, and AuthStep wraps an auth
 * request with an attempt count.
 */
package app.verify

import app.auth.request.AuthRequest
import serialize.Parcel2
import auth.data.ValidationScreenData
import java.io.IOException

sealed class VerifyStep : Parcel2.Item() {
    class CodeStep(val code: String?, val resent: Boolean, val note: String? = null) : VerifyStep() {
        @Throws(IOException::class)
        override fun serializeTo(parcel: Parcel2) {
            parcel.writeString(code)
            // The flag is stored as a single byte, 1 for true and 0 for false, and create treats
            // any nonzero byte as true.
            parcel.writeByte((if (resent) 1 else 0).toByte())
            parcel.writeString(note)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcel2.Creator<CodeStep> {
                override fun create(parcel: Parcel2): CodeStep {
                    val code = parcel.readString()
                    val resent = parcel.readByte().toInt() != 0
                    val note = parcel.readString()
                    return CodeStep(code, resent, note)
                }

                override fun newArray(size: Int): Array<CodeStep?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class ValidationStep(val validationData: ValidationScreenData) : VerifyStep() {
        @Throws(IOException::class)
        override fun serializeTo(parcel: Parcel2) {
            parcel.writeParcelable(validationData)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcel2.Creator<ValidationStep> {
                override fun create(parcel: Parcel2): ValidationStep {
                    // The !! makes a null read throw rather than produce a step without data.
                    val validationData: ValidationScreenData = parcel.readParcelable<ValidationScreenData>(
                        ValidationScreenData::class.java.getClassLoader())!!
                    return ValidationStep(validationData)
                }

                override fun newArray(size: Int): Array<ValidationStep?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class AuthStep(val authState: AuthRequest, val attempts: Int = 0) : VerifyStep() {
        @Throws(IOException::class)
        override fun serializeTo(parcel: Parcel2) {
            parcel.writeParcelable(authState)
            parcel.writeInt(attempts)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcel2.Creator<AuthStep> {
                override fun create(parcel: Parcel2): AuthStep {
                    // As with ValidationStep, a null request throws, and attempts is read after it
                    // to match the write order.
                    val authState: AuthRequest = parcel.readParcelable<AuthRequest>(
                        AuthRequest::class.java.getClassLoader())!!
                    val attempts = parcel.readInt()
                    return AuthStep(authState, attempts)
                }

                override fun newArray(size: Int): Array<AuthStep?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
