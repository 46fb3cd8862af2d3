/*
 * Address entry read from the server JSON or from a Parcel2. It is exposed through the
 * IdentityCard getters and sent back as JSON without its id.
 */
package app.identity.model

import serialize.Parcel2
import org.json.JSONObject

/**
 * Address entry of the identity card: the full address the server composed, and the parts it
 * was made from.
 */
class Address(
    @get:JvmName("labelValue") val label: WebIdentityLabel,
    val fullAddress: String,
    val postalCode: String,
    val specifiedAddress: String,
    @get:JvmName("idValue") val id: Int,
    val cityId: Int,
    val countryId: Int
) : IdentityCard() {

    /**
     * label, full_address and id are required and throw JSONException when missing. postal_code
     * and specified_address fall back to an empty string, and the city and country ids fall back
     * to 0.
     */
    constructor(json: JSONObject) : this(
        label = WebIdentityLabel(json.getJSONObject("label")),
        fullAddress = json.getString("full_address"),
        postalCode = json.optString("postal_code"),
        specifiedAddress = json.optString("specified_address"),
        id = json.getInt("id"),
        cityId = json.optInt("city_id"),
        countryId = json.optInt("country_id")
    )

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one order without
     * the other corrupts every later field.
     */
    constructor(parcelable: Parcel2) : this(
        label = parcelable.readParcelable(WebIdentityLabel::class.java.classLoader)!!,
        fullAddress = parcelable.readString()!!,
        postalCode = parcelable.readString()!!,
        specifiedAddress = parcelable.readString()!!,
        id = parcelable.readInt(),
        cityId = parcelable.readInt(),
        countryId = parcelable.readInt()
    )

    /**
     * The properties' JVM getters are renamed to idValue and labelValue so they do not clash with
     * these getId and getLabel overrides.
     */
    override fun getId() = id

    override fun getLabel() = label

    override fun getType() = "address"

    override fun getDisplayNumber() = fullAddress

    override fun getLabelName() = label.name

    /**
     * The label goes out as its name only, and the id is not included.
     */
    override fun toJson(): JSONObject = JSONObject()
        .put("label", label.name)
        .put("full_address", fullAddress)
        .put("postal_code", postalCode)
        .put("specified_address", specifiedAddress)
        .put("country_id", countryId)
        .put("city_id", cityId)

    override fun writeToParcel(dest: Parcel2) {
        dest.writeParcelable(label)
        dest.writeString(fullAddress)
        dest.writeString(postalCode)
        dest.writeString(specifiedAddress)
        dest.writeInt(id)
        dest.writeInt(cityId)
        dest.writeInt(countryId)
    }

    companion object CREATOR : Parcel2.ItemCreator<Address> {

        override fun createFromParcel(parcel: Parcel2) = Address(parcel)

        override fun newArray(size: Int) = arrayOfNulls<Address>(size)
    }
}
