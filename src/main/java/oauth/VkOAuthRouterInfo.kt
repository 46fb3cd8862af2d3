/*
 * Holds what is needed to open an OAuth flow: the service, an optional AuthInfoItem, launch
 * arguments and the goal. It is written and rebuilt through the app's Parcel2 serializer, with
 * CREATOR reading the fields back in the order writeToParcel wrote them.
 */
package oauth

import android.os.Bundle
import serialize.Parcel2 as Serializer
import oauth2.AuthSource
import jalsavel.AuthInfoItem

data class VkOAuthRouterInfo(
    val oAuthService: OAuthService,
    val jalsaVelInfo: AuthInfoItem?,
    val args: Bundle?,
    val goal: AuthFlowType
) : Serializer.BaseItem() {

    /**
     * The order (service name, AuthInfoItem, Bundle, goal name) must match CREATOR's reads. Both
     * enums are stored by name, so renaming a constant breaks reading data that was already
     * written.
     */
    override fun writeToParcel(s: Serializer) {
        s.writeString(oAuthService.name)
        s.writeParcelable(jalsaVelInfo)
        s.writeBundle(args)
        s.writeString(goal.name)
    }

    companion object RouterInfoCompanion {

        @JvmField
        val CREATOR: Serializer.ItemCreator<VkOAuthRouterInfo> = object : Serializer.ItemCreator<VkOAuthRouterInfo> {
            override fun createFromParcel(s: Serializer): Serializer.SerializableItem {
                // Throws if the stored name is missing or is no longer an OAuthService constant;
                // the goal read below behaves the same way.
                val oAuthService = OAuthService.valueOf(s.readString()!!)
                val jalsaVelInfo: AuthInfoItem? = s.readParcelable<AuthInfoItem>(AuthInfoItem::class.java.classLoader)
                // Uses AuthSource's class loader, matching the AuthSource that
                // createStartArgBundle places in such bundles.
                val args: Bundle? = s.readBundle(AuthSource::class.java.classLoader)
                val goal: AuthFlowType = AuthFlowType.valueOf(s.readString()!!)
                return VkOAuthRouterInfo(oAuthService, jalsaVelInfo, args, goal)
            }

            override fun newArray(size: Int): Array<VkOAuthRouterInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
