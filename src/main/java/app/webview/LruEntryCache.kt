package app.webview

import app.web.TabListener
import app.web.TabRepository
import e1.e_2

internal class LruEntryCache(
    maxSize: Int,
    cacheChangeListener: TabListener
) : TabRepository
{
    // Adapts the e_2 eviction callback to TabListener, with a null newValue meaning removal and
    // non-null meaning replacement.
    class EntryLruCache(
        maxSize: Int,
        private val cacheChangeListener: TabListener
    ) : e_2<Long, AppCache>(maxSize) {
        override fun b(evicted: Boolean, key: Long, oldValue: AppCache, newValue: AppCache?) {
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

    override fun findTab(tabId: Long) = cache.e(tabId)

    override fun saveTab(tabId: Long, entry: AppCache): AppCache? {
        // The previous entry is read by removing it, which also fires onTabAdded for it before the
        // new entry is stored.
        val existingEntry: AppCache? = cache.c(tabId)
        cache.d(tabId, entry)

        return existingEntry
    }

    override fun removeTab(tabId: Long) = cache.c(tabId)
}
