/*
 * Interface for storing, flushing, saving and loading event data, with each of those calls taking
 * an isRegularCatalog and a force flag. StorageData groups JSON elements with two index lists, and
 * all three fields default to null.
 */
package storage

import app.stat2.EventData
import app.stat2.Platform
import com.google.gson.JsonElement

interface Storage {
    data class StorageData(
            val data: List<JsonElement>? = null,
            val indexes: ArrayList<Int>? = null,
            val obsoleteIndexes: ArrayList<Int>? = null
    )

    fun store(isRegularCatalog: Boolean, force: Boolean, event: EventData)

    fun flush(isRegularCatalog: Boolean, force: Boolean)

    fun save(isRegularCatalog: Boolean, force: Boolean, data: StorageData)

    fun load(isRegularCatalog: Boolean, force: Boolean, platform: Platform): StorageData

    fun clear()
}
