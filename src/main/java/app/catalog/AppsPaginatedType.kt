/*
 * A one-constant enum that Gson reads and writes as "apps_paginated".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class AppsPaginatedType(private val value: String) {
    @SerializedName("apps_paginated")
    APPS_PAGINATED("apps_paginated")
}
