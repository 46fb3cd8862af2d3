/*
 * Gson enum of name-case codes in which each serialized name equals its value, so the JSON form
 * and value give the same string.
 */
package friends.dto

import com.google.gson.annotations.SerializedName

enum class NameCase(val value: String) {
    @SerializedName("nom") NOMINATIVE("nom"),
    @SerializedName("gen") GENITIVE("gen"),
    @SerializedName("dat") DATIVE("dat"),
    @SerializedName("acc") ACCUSATIVE("acc"),
    @SerializedName("ins") INSTRUMENTAL("ins"),
    @SerializedName("abl") PREPOSITIONAL("abl");
}
