/*
 * Web action that names a native app package, with an optional deep link and an optional nested
 * fallback action of any WebAction type. JSON parsing requires package_name and parses
 * fallback_action through WebAction.parse. Parcel writing and reading use the same three-field
 * order, and equality and hashing cover all three fields, including the nested fallback.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import app.ext.getStringOrNull
import org.json.JSONObject

class WebActionOpenNativeApp(
    private val deeplink: String?,
    private val packageName: String,
    private val fallbackAction: WebAction?
) : WebAction() {

    /**
     * Fields are read in the same order writeToParcel writes them. The WebAction class loader is
     * passed so the nested parcelable can be instantiated, and packageName is never written as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readParcelable(WebAction::class.java.classLoader)
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebActionOpenNativeApp) return false
        if (deeplink != other.deeplink) return false
        if (packageName != other.packageName) return false
        if (fallbackAction != other.fallbackAction) return false
        return true
    }

    override fun hashCode(): Int {
        // Fields are combined with the multiplier 31, and null fields contribute 0.
        var result = deeplink?.hashCode() ?: 0
        result = 31 * result + packageName.hashCode()
        result = 31 * result + (fallbackAction?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "WebActionOpenNativeApp(deeplink=$deeplink, packageName=$packageName, fallbackAction=$fallbackAction)"

    /**
     * This order must match the Parcel constructor; reordering these writes would make reads land
     * on the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deeplink)
        parcel.writeString(packageName)
        parcel.writeParcelable(fallbackAction, flags)
    }

    companion object CREATOR : Parcelable.Creator<WebActionOpenNativeApp> {
        override fun createFromParcel(parcel: Parcel): WebActionOpenNativeApp = WebActionOpenNativeApp(parcel)
        override fun newArray(size: Int): Array<WebActionOpenNativeApp?> = arrayOfNulls(size)
        fun fromJson(json: JSONObject): WebActionOpenNativeApp? {
            val deeplink = json.getStringOrNull("deep_link")
            // Returns null when getStringOrNull yields null for package_name, while a null
            // deep_link is simply kept as the deeplink.
            val packageName = json.getStringOrNull("package_name") ?: return null
            // optJSONObject returns null when fallback_action is missing or is not an object, and
            // then no fallback is set.
            val fallbackAction = json.optJSONObject("fallback_action")?.let { WebAction.parse(it) }
            return WebActionOpenNativeApp(deeplink, packageName, fallbackAction)
        }
    }
}
