/*
 * Represents a phone entry as an IdentityCard of type "phone" that combines a WebIdentityLabel, a
 * raw number string and an id. It is built from JSON with a nested label object or from a Parcel2.
 * It parcels back in the order label, number, id. Its display text is the number with a "+" added
 * when it has none.
 */
package app.identity.model

import serialize.Parcel2
import org.json.JSONObject

class WebIdentityPhone(private val label: WebIdentityLabel, val number: String, private val id: Int) : IdentityCard() {

    constructor(parcelable: Parcel2) : this(
        label = parcelable.readParcelable(WebIdentityLabel::class.java.classLoader)!!,
        number = parcelable.readString()!!,
        id = parcelable.readInt()
    )

    constructor(json: JSONObject) : this(
        label = WebIdentityLabel(json.getJSONObject("label")),
        number = json.getString("number"),
        id = json.getInt("id")
    )

    override fun getId() = id

    override fun getLabel() = label

    override fun getType() = "phone"

    val phoneId: Int
        get() = id

    val labelData: WebIdentityLabel
        get() = label

    override fun getDisplayNumber(): String {
        return formattedNumber
    }

    override fun getLabelName(): String {
        return label.name
    }

    /**
     * This writes only the label name and the number, leaving out the id and the label id, so it
     * has a different shape from the JSON the constructor reads.
     */
    override fun toJson(): JSONObject {
        return JSONObject().put("label", label.name).put("number", number)
    }

    val formattedNumber: String
        get() = if (number.contains("+")) number else "+$number"

    override fun writeToParcel(dest: Parcel2) {
        with(dest) {
            writeParcelable(label)
            writeString(number)
            writeInt(id)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebIdentityPhone) return false

        // This comparison goes through WebIdentityLabel.equals, so two unassigned labels whose
        // names differ only in case count as equal here.
        if (label != other.label) return false
        if (number != other.number) return false
        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + number.hashCode()
        result = 31 * result + id
        return result
    }

    override fun toString(): String {
        return "WebIdentityPhone(label=$label, number=$number, id=$id)"
    }

    companion object CREATOR : Parcel2.ItemCreator<WebIdentityPhone> {

        override fun createFromParcel(parcel: Parcel2) = WebIdentityPhone(parcel)

        override fun newArray(size: Int) = arrayOfNulls<WebIdentityPhone>(size)
    }
}
