/*
 * Wraps one silent-auth account with its border color and optional bottom icon. Its contact
 * getters prefer the user's edits, and all four constructor values are serialized through Parcel2.
 */
package app.auth.silent

import android.graphics.Bitmap
import app.auth2.ModifiedUser
import serialize.Parcel2
import jalsavel.AuthInfoItem

/**
 * UI model for one silent-auth account. Edits made by the user in modifiedUser take priority over
 * the values in jalsaVelInfo.
 */
data class JalsaVelUiInfo(
    val jalsaVelInfo: AuthInfoItem,
    val modifiedUser: ModifiedUser?,
    val borderSelectionColor: Int,
    val bottomIcon: Bitmap?
) : Parcel2.BaseItem() {

    /**
     * Falls back per field, so a modifiedUser whose info has no display name still shows the name
     * from jalsaVelInfo.
     */
    val displayName: String?
        get() = modifiedUser?.info?.displayName
            ?: jalsaVelInfo.displayName

    /**
     * Falls back to jalsaVelInfo's phone, turned into an empty string when null, so this getter
     * never returns null.
     */
    val phone: String
        get() = modifiedUser?.info?.phone
            ?: jalsaVelInfo.phone.orEmpty()

    /**
     * Unlike phone, the fallback has no orEmpty, so jalsaVelInfo.email is returned as is.
     */
    val email: String
        get() = modifiedUser?.info?.email
            ?: jalsaVelInfo.email

    val fullTitle: String
        get() {
            // Reads each getter once into a local, so the fallback chains run once per call.
            val phone = phone
            val email = email
            return if (email.isNotBlank()) "$phone $email" else phone
        }

    val authHash: String?
        get() = jalsaVelInfo.authHash

    /**
     * The order here (item, modified user, color, icon) must match the reads in createFromParcel.
     */
    override fun writeToParcel(p: Parcel2) {
        p.writeParcelable(jalsaVelInfo)
        p.writeParcelable(modifiedUser)
        p.writeInt(borderSelectionColor)
        p.writeParcelable(bottomIcon)
    }

    override fun toString(): String =
        "VkJalsaVelUiInfo(jalsaVelInfo=$jalsaVelInfo, modifiedUser=$modifiedUser, " +
            "borderSelectionColor=$borderSelectionColor, bottomIcon=$bottomIcon)"

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<JalsaVelUiInfo> {
            // jalsaVelInfo is asserted with !!, so a parcel holding a null first item throws
            // NullPointerException, while modifiedUser and bottomIcon may come back as null.
            override fun createFromParcel(p: Parcel2): JalsaVelUiInfo =
                JalsaVelUiInfo(
                    jalsaVelInfo = p.readParcelable<AuthInfoItem>(AuthInfoItem::class.java.classLoader)!!,
                    modifiedUser = p.readParcelable(ModifiedUser::class.java.classLoader),
                    borderSelectionColor = p.readInt(),
                    bottomIcon = p.readParcelable(Bitmap::class.java.classLoader)
                )

            override fun newArray(count: Int): Array<JalsaVelUiInfo?> = arrayOfNulls(count)
        }
    }
}
