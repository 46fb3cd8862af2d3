/*
 * Pairs an AppsGroup with install availability, an install description and a push checkbox state,
 * built either from JSON or from a Parcel2 stream. equals, hashCode and toString are written out
 * by hand over the same four fields. writeTo and CREATOR.create must stay in step field by field.
 */
package app.model

import serialize.Parcel2
import serialize.Parcel2.ItemCreator
import serialize.Parcel2.SerializableItem
import groups.AppsGroup
import org.json.JSONObject

class AppsGroupsContainer(
    val group: AppsGroup,
    val isCanInstall: Boolean,
    val installDescription: String,
    val pushCheckboxState: PushCheckboxState
) : SerializableItem {

    enum class PushCheckboxState(val label: String) {
        AVAILABLE("available"),
        DISABLE("disabled"),
        HIDDEN("hidden");

        companion object {
            /**
             * Unknown or null labels fall back to DISABLE. For example, a missing
             * send_push_checkbox_state key makes optString return an empty string, which matches
             * no label.
             */
            fun fromLabel(value: String?): PushCheckboxState =
                values().firstOrNull { it.label == value } ?: DISABLE
        }
    }

    companion object {
        /**
         * Unlike the checkbox state, the group, can_install and install_description keys are read
         * with get methods. These throw JSONException when a key is missing or has the wrong type.
         */
        fun parse(json: JSONObject): AppsGroupsContainer =
            AppsGroupsContainer(
                group = AppsGroup.CREATOR.parse(json.getJSONObject("group")),
                isCanInstall = json.getBoolean("can_install"),
                installDescription = json.getString("install_description"),
                pushCheckboxState = PushCheckboxState.fromLabel(json.optString("send_push_checkbox_state"))
            )

        @JvmField val CREATOR: ItemCreator<AppsGroupsContainer> = object : ItemCreator<AppsGroupsContainer> {
            override fun create(s: Parcel2): SerializableItem {
                // Uses AppsGroup's class loader to unmarshal the nested group; the !! throws if
                // the group was written as null.
                val group = s.readParcelable<AppsGroup>(AppsGroup::class.java.classLoader)!!
                val isCanInstall = s.readBoolean()
                val installDescription = s.readString()!!
                // The state travels as its label string, so renaming a label changes what streams
                // already written decode to.
                val pushCheckboxState = PushCheckboxState.fromLabel(s.readString())

                return AppsGroupsContainer(
                    group, isCanInstall, installDescription, pushCheckboxState
                )
            }

            override fun newArray(i: Int): Array<AppsGroupsContainer?> = arrayOfNulls(i)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppsGroupsContainer) return false
        if (group != other.group) return false
        if (isCanInstall != other.isCanInstall) return false
        if (installDescription != other.installDescription) return false
        return pushCheckboxState == other.pushCheckboxState
    }

    override fun hashCode(): Int {
        var result = group.hashCode()
        // A boolean contributes 1 or 0. With a group hash of 2 and isCanInstall true, result
        // becomes 31*2+1 = 63 before the remaining fields are folded in.
        result = 31 * result + (if (isCanInstall) 1 else 0)
        result = 31 * result + installDescription.hashCode()
        result = 31 * result + pushCheckboxState.hashCode()
        return result
    }

    override fun writeTo(s: Parcel2) {
        s.writeParcelable(group)
        s.writeBoolean(isCanInstall)
        s.writeString(installDescription)
        s.writeString(pushCheckboxState.label)
    }

    override fun toString(): String {
        return "AppsGroupsContainer(group=$group, isCanInstall=$isCanInstall, installDescription=$installDescription, pushCheckboxState=$pushCheckboxState)"
    }
}
