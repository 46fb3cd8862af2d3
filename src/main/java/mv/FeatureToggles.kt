package mv

import storage.StorageInitializer

/**
 * The kit's feature toggles, kept in the feature storage (storage "toggles", app values): a
 * toggle is on when its row exists, and its value is the row's value (e.g. a comma-separated list).
 */
class FeatureToggles private constructor() {

    enum class Feature(val key: String) {
        FEATURE_OAUTH_TOGGLE("oauth_services")
    }

    class Toggle(private val value: String) {
        fun isEnabled(): Boolean = true
        fun getValue(): String = value
    }

    fun getToggle(feature: Feature): Toggle? =
        StorageInitializer.featureStorage()?.getValue(false, feature.key, STORAGE_NAME)?.let { Toggle(it) }

    companion object {
        const val STORAGE_NAME = "toggles"

        private val instance = FeatureToggles()

        fun getInstance(): FeatureToggles = instance
    }
}
