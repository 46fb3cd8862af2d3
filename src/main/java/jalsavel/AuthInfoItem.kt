/*
 * Carries one device account for silent sign-in, across processes through Parcel2 and into the
 * sign-in call, which reads its token and uuid. The properties and functions below only give other
 * names to constructor values. The JvmName annotations give the token, serviceKey and uuid getters
 * their own JVM names, so they do not clash with getToken, getServiceKey and getUuid.
 * writeToParcel and CREATOR must keep the same field order.
 */
package jalsavel

import android.os.Bundle
import com.vk.dto.common.id.UserId
import serialize.Parcel2

/**
 * A signed-in account that another app (or an outside sign-in) hands over for silent sign-in: the
 * user, the silent token with its uuid and expiry, the names, phone and avatars, and the provider
 * it came from. Items of one provider package are merged into one, which keeps them as providers.
 */
data class AuthInfoItem(
    val userID: UserId,
    val state: String,
    @get:JvmName("tokenValue") val token: String,
    val tokenExpireTime: Long,
    val firstName: String?,
    val avatar50: String?,
    val avatar100: String?,
    val avatar200: String?,
    val lastName: String?,
    val phone: String?,
    @get:JvmName("serviceKeyValue") val serviceKey: String?,
    val weight: Int = 0,
    val applicationProviderPackage: String? = null,
    val packageName: String = "",
    val providers: List<SilentTokenProviderInfo> = emptyList(),
    val email: String = "",
    val authHash: String? = null,
    val consentKey: String? = null,
    /** The id of the provider app the account came from; 0 when it did not say. */
    val appId: Int = 0
) : Parcel2.BaseItem() {

    /**
     * Both userId and id return the same value as userID.
     */
    val userId: UserId
        get() = userID

    val id: UserId
        get() = userID

    /** The silent token's uuid. */
    @get:JvmName("uuidValue")
    val uuid: String
        get() = state

    val expireTime: Long
        get() = tokenExpireTime

    /**
     * Joins the non-null names with a space: first "A" and last "B" give "A B", only "A" gives
     * "A", and neither gives an empty string.
     */
    val displayName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    /**
     * getUuid, getToken and getServiceKey return the same values as uuid, token and serviceKey.
     */
    fun getUuid(): String = state

    fun getToken(): String = token

    fun getServiceKey(): String? = serviceKey

    fun getProviderInfoItems(): List<SilentTokenProviderInfo> = providers

    /** The outside service this account came from, under "key_service" (see OAuthService.fromBundle). */
    fun toBundle(): Bundle = Bundle().apply { putString("key_service", serviceKey) }

    /**
     * Fields are written in constructor order; a field added here must be read at the same
     * position in createFromParcel.
     */
    override fun writeToParcel(s: Parcel2) {
        s.writeParcelable(userID)
        s.writeString(state)
        s.writeString(token)
        s.writeLong(tokenExpireTime)
        s.writeString(firstName)
        s.writeString(avatar50)
        s.writeString(avatar100)
        s.writeString(avatar200)
        s.writeString(lastName)
        s.writeString(phone)
        s.writeString(serviceKey)
        s.writeInt(weight)
        s.writeString(applicationProviderPackage)
        s.writeString(packageName)
        s.writeItemList(providers)
        s.writeString(email)
        s.writeString(authHash)
        s.writeString(consentKey)
        s.writeInt(appId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<AuthInfoItem> {
            // userID, state, token, packageName and email are read with !!, so a null in any of
            // those places throws. The other strings stay nullable, and a missing providers list
            // becomes empty.
            override fun createFromParcel(s: Parcel2): AuthInfoItem = AuthInfoItem(
                s.readParcelable<UserId>(UserId::class.java.classLoader)!!,
                s.readString()!!,
                s.readString()!!,
                s.readLong(),
                s.readString(),
                s.readString(),
                s.readString(),
                s.readString(),
                s.readString(),
                s.readString(),
                s.readString(),
                s.readInt(),
                s.readString(),
                s.readString()!!,
                s.readItemList<SilentTokenProviderInfo>(SilentTokenProviderInfo::class.java.classLoader).orEmpty(),
                s.readString()!!,
                s.readString(),
                s.readString(),
                s.readInt()
            )

            override fun newArray(size: Int): Array<AuthInfoItem?> = arrayOfNulls(size)
        }
    }
}
