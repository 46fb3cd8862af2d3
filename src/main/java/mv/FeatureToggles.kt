/*
 * Reads feature toggles from local storage and refreshes them from the server. getToggle reads
 * only what syncToggles last stored, so before the first successful sync every toggle is null
 * unless storage already held one.
 */
package mv

import io.reactivex.rxjava3.schedulers.Schedulers
import storage.StorageInitializer
import superapp.bridge.superappApi

/**
 * The kit's feature toggles, kept in the feature storage (storage "toggles", app values): a
 * toggle is on when its row exists, and its value is the row's value (e.g. a comma-separated list).
 */
class FeatureToggles private constructor() {

    /**
     * key names the toggle both in the server request and as its storage row.
     */
    enum class Feature(val key: String) {
        FEATURE_OAUTH_TOGGLE("oauth_services")
    }

    class Toggle(private val value: String) {
        /**
         * Always true, because getToggle only makes a Toggle when a row exists; an absent toggle
         * comes back as null instead.
         */
        fun isEnabled(): Boolean = true
        fun getValue(): String = value
    }

    /**
     * Null when the feature storage is unavailable or the toggle has no stored row.
     */
    fun getToggle(feature: Feature): Toggle? =
        StorageInitializer.featureStorage()?.getValue(false, feature.key, STORAGE_NAME)?.let { Toggle(it) }

    /**
     * Stores the server's toggles (account.getToggles) at the kit's start: an enabled toggle with
     * its value, a disabled one removed; a failed request leaves the stored ones as they are.
     */
    fun syncToggles() {
        // Asks for every Feature key on the io scheduler. The subscription is not kept, so it
        // cannot be cancelled, and errors are swallowed.
        superappApi.account.sendGetToggles(Feature.values().map { it.key })
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                val storage = StorageInitializer.featureStorage() ?: return@subscribe
                // If storage is unavailable when the response arrives, nothing is written.
                Feature.values().forEach {
                    // Only an explicit true stores the toggle; false or a missing flag removes it.
                    // A missing value is stored as an empty string.
                    if (response.toggles[it.key] == true) storage.putValue(false, it.key, response.values[it.key].orEmpty(), STORAGE_NAME)
                    else storage.removeValue(false, it.key, STORAGE_NAME)
                }
            }, { })
    }

    companion object {
        const val STORAGE_NAME = "toggles"

        private val instance = FeatureToggles()

        fun getInstance(): FeatureToggles = instance
    }
}
