/*
 * Gson enum of search modes in which each serialized name equals value, so JSON output and direct
 * use of value agree.
 */
package friends.dto

import com.google.gson.annotations.SerializedName

enum class SearchHint(val value: String){
    @SerializedName("hints") HINTS("hints"),
    @SerializedName("random") RANDOM("random"),
    @SerializedName("mobile") MOBILE("mobile"),
    @SerializedName("name") NAME("name"),
    @SerializedName("smart") SMART("smart");
}
