/*
 * Keeps up to two tab entries in an LRU cache and tracks a reference count per tab. Releasing the
 * last reference removes the entry, runs any disposal deferred while the tab was referenced, and
 * schedules a timeout message. Acquiring the tab cancels that message.
 */
package app.webview

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.web.TabManager
import java.util.concurrent.TimeUnit

internal class WebViewCache : TabManager
{
    // After 15 minutes without references, the delayed message fires for the tab.
    private val cacheTimeoutMillis = TimeUnit.MINUTES.toMillis(15)
    private val refCounts = HashMap<Long, Int>(2)
    // Disposal actions from evictions that happened while the tab was referenced, run on its final
    // release.
    private val pendingActions = HashMap<Long, MutableCollection<() -> Unit>>()
    // Handler matches message objects by identity, so every tab id keeps one boxed instance
    private val messageTokens = HashMap<Long, Any>()
    // A capacity of two means a third saved tab evicts the least recently used entry through
    // ClosingListener.
    private val lruCache = LruEntryCache(2, ClosingListener())
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Only messages with what 0 are timeout messages, and they carry the tab id as their
            // object.
            if (msg.what == 0) {
                (msg.obj as? Long)?.also { findTab(it) }
            }
        }
    }

    inner class ClosingListener : BaseCacheListener() {
        /**
         * Eviction of a tab that still has references is queued rather than run, so its WebView is
         * not destroyed while in use.
         */
        override fun onTabAdded(tabId: Long, removedEntry: AppCache) {
            val action = {
                super.onTabAdded(tabId, removedEntry)
                tabId.removeDelayedDestroy()
            }

            if (!tabId.hasReferences()) {
                action()
            } else {
                pendingActions.getOrPut(tabId) { mutableSetOf() }.add(action)
            }
        }
    }

    private fun Long.hasReferences(): Boolean {
        return (refCounts[this] ?: 0) > 0
    }

    private fun Long.messageToken(): Any = messageTokens.getOrPut(this) { this }

    private fun Long.removeDelayedDestroy() {
        handler.removeMessages(0, messageToken())
    }

    // Each acquire raises the count and cancels any pending timeout for the tab.
    override fun acquire(tabId: Long) {
        refCounts[tabId] = (refCounts[tabId] ?: 0) + 1
        tabId.removeDelayedDestroy()
    }

    override fun release(tabId: Long) {
        // The count floors at zero, so a release without a matching acquire leaves it at 0.
        val newCount = (refCounts[tabId] ?: 0).let { if (it > 0) it - 1 else 0 }
        refCounts[tabId] = newCount

        if (!tabId.hasReferences()) {
            // Removal from the LRU cache also passes the entry to ClosingListener with no new
            // value.
            removeTab(tabId)?.also { cache ->
                cache.js.bridge.dispose()
                cache.webView?.webChromeClient = null
                // JavaScript is disabled after 3 seconds only if the tab was not acquired again in
                // the meantime.
                cache.webView?.postDelayed({
                    if (!tabId.hasReferences()) {
                        cache.webView?.settings?.setJavaScriptEnabled(false)
                    }
                }, TimeUnit.SECONDS.toMillis(3))
            }
            pendingActions[tabId]?.forEach { it() }
            pendingActions.remove(tabId)

            // The token from messageToken lets removeDelayedDestroy cancel exactly this message.
            val msg = Message.obtain(handler, 0, tabId.messageToken())
            handler.sendMessageDelayed(msg, cacheTimeoutMillis)
        }
    }

    override fun findTab(tabId: Long) = lruCache.findTab(tabId)

    override fun saveTab(tabId: Long, entry: AppCache) = lruCache.saveTab(tabId, entry)

    override fun removeTab(tabId: Long) = lruCache.removeTab(tabId)

    companion object
}
