/*
 * A Request holding Android permission strings, with PermissionType mapping them to short
 * lowercase names.
 */
package app.browser

import android.Manifest

class PermissionRequest2(id: Long, val permissions: List<String>) : Request(id, "", null) {
    enum class PermissionType(val value: String) {
        LOCATION("location"),
        CAMERA("camera"),
        STORAGE("storage"),
        AUDIO("audio");

        companion object {
            /**
             * Keeps input order, drops permissions with no mapping and keeps duplicates:
             * [RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE] gives [audio, storage,
             * storage].
             */
            fun fromAndroidPermissions(androidPermissions: List<String>): ArrayList<String> {
                return androidPermissions
                    .mapNotNull {
                        when (it) {
                            Manifest.permission.CAMERA -> CAMERA
                            Manifest.permission.ACCESS_FINE_LOCATION -> LOCATION
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> STORAGE
                            Manifest.permission.READ_EXTERNAL_STORAGE -> STORAGE
                            Manifest.permission.RECORD_AUDIO -> AUDIO
                            else -> null
                        }
                    }
                    .mapTo(ArrayList(), PermissionType::value)
            }
        }
    }
}
