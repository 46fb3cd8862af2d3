/*
 * Turns a web action's needed_permissions list into known Permission values and carries them
 * through a Parcel by enum name. The Parcel constructor maps the stored names back with valueOf.
 */
package app.webaction

import android.os.Parcel
import android.os.Parcelable
import app.ext.toStringList
import java.util.Locale
import org.json.JSONObject

class WebActionRequestPermission(private val permissions: List<Permission>) : WebAction() {

    enum class Permission {
        GEO,
    }

    /**
     * Names match case-insensitively through uppercase(Locale.US), so casing does not depend on
     * the device locale; for example ["geo", "camera"] gives [GEO], while ["camera"] alone gives
     * null.
     */
    companion object CREATOR : Parcelable.Creator<WebActionRequestPermission> {
        // Returns null when the permission list is missing or empty; unknown names are skipped
        fun fromJson(json: JSONObject): WebActionRequestPermission? =
                json.optJSONArray("needed_permissions")
                        ?.toStringList()
                        ?.mapNotNull { name -> Permission.values().find { it.name == name.uppercase(Locale.US) } }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let(::WebActionRequestPermission)

        override fun createFromParcel(source: Parcel): WebActionRequestPermission = WebActionRequestPermission(source)

        override fun newArray(size: Int): Array<WebActionRequestPermission?> = arrayOfNulls(size)
    }

    /**
     * Permission.valueOf throws IllegalArgumentException for any name that is not a constant, so
     * the list must hold names written by writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.createStringArrayList()!!
                    .map { Permission.valueOf(it) }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(permissions.map { it.name })
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "WebActionRequestPermission(permissions=$permissions)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebActionRequestPermission) return false

        if (permissions != other.permissions) return false

        return true
    }

    override fun hashCode(): Int {
        return permissions.hashCode()
    }
}
