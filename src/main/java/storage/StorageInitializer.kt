/*
 * init creates the process's one FeatureStorage on the first call and ignores later calls;
 * setVersionCode writes through that storage.
 */
package storage

import android.content.Context
import storage.features.FeatureStorage
import java.util.concurrent.Executors

/**
 * Opens the kit's feature storage at start (SuperappHolder.init) and records the app's version
 * code in its meta table.
 */
object StorageInitializer {

    private const val STORAGE_NAME = "superapp_kit"

    @Volatile
    private var featureStorage: FeatureStorage? = null

    /**
     * The lock makes the null check and the creation one step, so concurrent first calls build
     * only one storage; Volatile lets featureStorage() read it without locking.
     */
    @Synchronized
    fun init(context: Context) {
        if (featureStorage == null) {
            featureStorage = FeatureStorage.create(context.applicationContext) { Executors.newSingleThreadExecutor() }
        }
    }

    /** The feature storage, once init has run. */
    fun featureStorage(): FeatureStorage? = featureStorage

    fun setVersionCode(versionCode: Number) {
        // Before init this does nothing, since featureStorage is still null.
        featureStorage?.putMeta("version_code", versionCode.toString(), STORAGE_NAME)
    }
}
