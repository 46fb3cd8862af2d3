package app.webview

import app.web.TabListener
import app.web.TabRepository
import androidx.collection.LruCache

internal class LruEntryCache(
    maxSize: Int,
    cacheChangeListener: TabListener
) : TabRepository
{
    // Adapts the LruCache eviction callback to TabListener, with a null newValue meaning removal and
    // non-null meaning replacement.
    class EntryLruCache(
        maxSize: Int,
        private val cacheChangeListener: TabListener
    ) : LruCache<Long, AppCache>(maxSize) {
        override fun entryRemoved(evicted: Boolean, key: Long, oldValue: AppCache, newValue: AppCache?) {
            onEntryEvicted(evicted, key, oldValue, newValue)
        }

        protected fun onEntryEvicted(evicted: Boolean, tabId: Long, oldValue: AppCache, newValue: AppCache?) {
            if (newValue == null) {
                cacheChangeListener.onTabAdded(tabId, oldValue)
            } else {
                cacheChangeListener.onTabReplaced(tabId, oldValue, newValue)
            }
        }
    }

    private val cache = EntryLruCache(maxSize, cacheChangeListener)

    override fun findTab(tabId: Long) = cache.get(tabId)

    override fun saveTab(tabId: Long, entry: AppCache): AppCache? {
        // The previous entry is read from put, which fires onTabReplaced for it when the
        // new entry is stored.
        val existingEntry: AppCache? = cache.put(tabId, entry)

        return existingEntry
    }

    override fun removeTab(tabId: Long) = cache.remove(tabId)
}
