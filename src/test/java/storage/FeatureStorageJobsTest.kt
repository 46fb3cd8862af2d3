/*
 * Checks the storage parts the kit relies on: the feature storage opened at start and read by
 * FeatureToggles, the separate user and app tables of FeatureStorage, and the move of plain
 * preferences into encrypted storage.
 */
package storage

import app.core.PrefsStorage
import auth.flow2.EncryptedPreferenceStorage
import mv.FeatureToggles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.features.FeatureStorage
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class FeatureStorageJobsTest {

    /**
     * Polls read up to 100 times, 20 ms apart (about 2 s), and returns as soon as it matches;
     * otherwise the last value read goes to the assertion, which then shows the actual value.
     */
    private fun <T> eventually(read: () -> T, expected: T): T {
        repeat(100) { if (read() == expected) return expected; Thread.sleep(20) }
        return read()
    }

    /** The kit start opens the feature storage; a toggle stored there is what the kit reads. */
    @Test
    fun theStartOpensTheFeatureStorageThatTogglesReadFrom() {
        StorageInitializer.init(RuntimeEnvironment.getApplication())
        // The storage exists only after init, so the !! fails if the start did not open it.
        val storage = StorageInitializer.featureStorage()!!
        val feature = FeatureToggles.Feature.FEATURE_OAUTH_TOGGLE

        storage.putValue(false, feature.key, "esia,facebook", FeatureToggles.STORAGE_NAME)

        assertEquals("esia,facebook", eventually({ FeatureToggles.getInstance().getToggle(feature)?.getValue() }, "esia,facebook"))
    }

    /** User and app values are kept apart; removing a key everywhere leaves the meta table alone. */
    @Test
    fun keepsTablesApartAndRemovesEverywhere() {
        // A direct executor runs storage work on the calling thread, so each read below sees every
        // earlier write.
        val storage = FeatureStorage.create(RuntimeEnvironment.getApplication()) { Executor { it.run() } }
        storage.putValue(true, "k", "user", "s")
        storage.putValue(false, "k", "app", "s")
        storage.putMeta("k", "meta", "s")
        // A second user write to the same key replaces the first one.
        storage.putValue(true, "k", "user2", "s")

        assertEquals("user2", storage.getValue(true, "k", "s"))
        // The app table holds only its own value, untouched by the user writes.
        assertEquals(listOf("k" to "app"), storage.getAllValues(false, "s"))

        storage.removeEverywhere("k", "s")
        assertNull(storage.getValue(true, "k", "s"))
        assertNull(storage.getValue(false, "k", "s"))
        assertEquals("meta", storage.getMeta("k", "s"))
    }

    /** The kit's stored values (the ads acceptance) are kept encrypted: a value left in the plain prefs moves over once. */
    @Test
    fun plainValuesMoveToTheEncryptedStorage() {
        val app = RuntimeEnvironment.getApplication()
        PrefsStorage(app).put("__VkConnect_AdsAcceptance__", "ACCEPTED")

        // The encrypted storage returns the value left in the plain prefs, and afterwards the
        // plain entry is gone.
        assertEquals("ACCEPTED", EncryptedPreferenceStorage(app).get("__VkConnect_AdsAcceptance__"))
        assertNull(PrefsStorage(app).get("__VkConnect_AdsAcceptance__"))
    }
}
