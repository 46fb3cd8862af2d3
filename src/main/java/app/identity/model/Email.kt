/*
 * Email entry with the same shape as Address: a JSON constructor, a Parcel2 constructor, the
 * IdentityCard getters and a JSON form.
 */
package app.identity.model

import serialize.Parcel2
import org.json.JSONObject

/**
 * Email entry of the identity card.
 */
class Email(
    @get:JvmName("labelValue") val label: WebIdentityLabel,
    val email: String,
    @get:JvmName("idValue") val id: Int
) : IdentityCard() {

    /**
     * label, email and id are all required; if one is missing, the JSON getters throw.
     */
    constructor(json: JSONObject) : this(
        label = WebIdentityLabel(json.getJSONObject("label")),
        email = json.getString("email"),
        id = json.getInt("id")
    )

    /**
     * Read order must match writeToParcel: label, then email, then id.
     */
    constructor(parcelable: Parcel2) : this(
        label = parcelable.readParcelable(WebIdentityLabel::class.java.classLoader)!!,
        email = parcelable.readString()!!,
        id = parcelable.readInt()
    )

    override fun getId() = id

    override fun getLabel() = label

    override fun getType() = "email"

    override fun getDisplayNumber() = email

    override fun getLabelName() = label.name

    /**
     * Sends the label's name and the email, but not the id.
     */
    override fun toJson(): JSONObject = JSONObject().put("label", label.name).put("email", email)

    override fun writeToParcel(dest: Parcel2) {
        dest.writeParcelable(label)
        dest.writeString(email)
        dest.writeInt(id)
    }

    companion object CREATOR : Parcel2.ItemCreator<Email> {

        override fun createFromParcel(parcel: Parcel2) = Email(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Email>(size)
    }
}
