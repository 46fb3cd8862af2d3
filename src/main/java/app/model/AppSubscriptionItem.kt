/*
 * Models one app subscription, built either from a JSON object or from a Parcel2 stream. parse
 * reads every field with opt getters, so an absent key becomes 0, 0L or an empty string instead of
 * failing. writeTo and CREATOR.create must handle the fifteen fields in exactly the same order and
 * with the same types, because the stream carries no field names. Adding, removing or reordering a
 * field means changing both in step.
 */
package app.model

import serialize.Parcel2
import serialize.Parcel2.BaseItem
import serialize.Parcel2.ItemCreator
import serialize.Parcel2.SerializableItem
import org.json.JSONObject

class AppSubscriptionItem(
        private val id: Int,
        private val itemId: String,
        private val status: String,
        val price: Int,
        val period: Int,
        private val createTime: Long,
        private val updateTime: Long,
        private val periodStartTime: Long,
        val iconUrl: String,
        val title: String,
        val applicationName: String,
        val expireTime: Long,
        private val trialExpireTime: Long,
        private val appId: Int,
        private val isActive: Boolean
): BaseItem() {

    /**
     * Writes the fields in constructor order. CREATOR reads them back in this same sequence, so a
     * mismatch in order or type shifts every later value.
     */
    override fun writeTo(s: Parcel2) {
        s.writeInt(id)
        s.writeString(itemId)
        s.writeString(status)
        s.writeInt(price)
        s.writeInt(period)
        s.writeLong(createTime)
        s.writeLong(updateTime)
        s.writeLong(periodStartTime)
        s.writeString(iconUrl)
        s.writeString(title)
        s.writeString(applicationName)
        s.writeLong(expireTime)
        s.writeLong(trialExpireTime)
        s.writeInt(appId)
        s.writeBoolean(isActive)
    }

    companion object {

        /**
         * Example: {"id":5,"price":30} gives id 5, price 30, every other number 0 and every string
         * empty. isActive comes out false, since cancel_reason is absent.
         */
        fun parse(json: JSONObject): AppSubscriptionItem {
            val id = json.optInt("id")
            val itemId = json.optString("item_id")
            val status = json.optString("status")
            val price = json.optInt("price")
            val period = json.optInt("period")
            val createTime = json.optLong("create_time")
            val updateTime = json.optLong("update_time")
            val periodStartTime = json.optLong("period_start_time")
            val iconUrl = json.optString("photo_url")
            val title = json.optString("title")
            val applicationName = json.optString("application_name")
            val expireTime = json.optLong("expire_time")
            val trialExpireTime = json.optLong("trial_expire_time")
            val appId = json.optInt("app_id")
            // The cancel reason is not stored as a field; it is used only to derive isActive
            // below. An absent or whitespace-only value both give false.
            val cancelReason = json.optString("cancel_reason")
            // set when a cancel reason is present
            val isActive = !cancelReason.isNullOrBlank()

            return AppSubscriptionItem(
                    id = id,
                    itemId = itemId,
                    status = status,
                    price = price,
                    period = period,
                    createTime = createTime,
                    updateTime = updateTime,
                    periodStartTime = periodStartTime,
                    iconUrl = iconUrl,
                    title = title,
                    applicationName = applicationName,
                    expireTime = expireTime,
                    trialExpireTime = trialExpireTime,
                    appId = appId,
                    isActive = isActive
            )
        }

        /**
         * Rebuilds an item from a stream written by writeTo. Each !! throws NullPointerException
         * if that string slot was written as null.
         */
        @JvmField val CREATOR: ItemCreator<AppSubscriptionItem> = object : ItemCreator<AppSubscriptionItem> {
            override fun create(s: Parcel2): SerializableItem {
                val id = s.readInt()
                val itemId = s.readString()!!
                val status = s.readString()!!
                val price = s.readInt()
                val period = s.readInt()
                val createTime = s.readLong()
                val updateTime = s.readLong()
                val periodStartTime = s.readLong()
                val iconUrl = s.readString()!!
                val title = s.readString()!!
                val applicationName = s.readString()!!
                val expireTime = s.readLong()
                val trialExpireTime = s.readLong()
                val appId = s.readInt()
                val isActive = s.readBoolean()

                return AppSubscriptionItem(
                        id = id,
                        itemId = itemId,
                        status = status,
                        price = price,
                        period = period,
                        createTime = createTime,
                        updateTime = updateTime,
                        periodStartTime = periodStartTime,
                        iconUrl = iconUrl,
                        title = title,
                        applicationName = applicationName,
                        expireTime = expireTime,
                        trialExpireTime = trialExpireTime,
                        appId = appId,
                        isActive = isActive
                )
            }

            // Allocates a null-filled array of the requested size for reading several items at
            // once.
            override fun newArray(i: Int): Array<AppSubscriptionItem?> = arrayOfNulls(i)
        }
    }
}
