/*
 * Carries a list of AuthInfoItem accounts with the phone-auth result to the account-list screen
 * through Parcel2. The list is written first and the result second, and create reads them in that
 * order. equals and hashCode are not overridden, so two instances with the same contents compare
 * unequal.
 */
package app.phone.verification

import app.auth2.AuthPhoneResult
import serialize.Parcel2
import jalsavel.AuthInfoItem

class UsersRouterInfo(
    val users: List<AuthInfoItem>,
    val authMetaInfo: AuthPhoneResult
) : Parcel2.BaseItem() {
    override fun writeToParcel(s: Parcel2) {
        s.writeParcelableList(users)
        s.writeParcelable(authMetaInfo)
    }

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<UsersRouterInfo> = object : Parcel2.ItemCreator<UsersRouterInfo> {
            override fun create(s: Parcel2): Parcel2.SerializableItem {
                // Both reads are non-null asserted, so a null list or result in the parcel throws.
                return UsersRouterInfo(
                    s.readParcelableList<AuthInfoItem>(AuthInfoItem::class.java.classLoader)!!,
                    s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!! as AuthPhoneResult
                )
            }

            override fun newArray(i: Int): Array<UsersRouterInfo?> = arrayOfNulls(i)
        }
    }
}
