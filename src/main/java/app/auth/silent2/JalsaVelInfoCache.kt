package app.auth.silent2

import app.info.AppInfo
import io.reactivex.rxjava3.disposables.Disposable
import jalsavel.AuthInfoItem
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Wrapper for [JalsaVelInfoProvider] that provides caching of [AuthInfoItem].
 */
internal interface JalsaVelInfoCache : JalsaVelInfoProvider {

    /**
     * Asynchronously fetches silent auth data and caches it.
     *
     * @param timeout Timeout for fetching data, two minutes by default.
     * @param executor Executor to fetch on. By default a single thread executor named `SAK_silent_auth_info_update_cache`.
     * @param callback Receives `true` if non-empty data was cached, `false` otherwise.
     * @return subscription of the cache update
     */
    fun updateCache(
            timeout: Long = TimeUnit.MINUTES.toMillis(2),
            executor: Executor = AppInfo.executorProvider.newSingleThreadExecutor("SAK_silent_auth_info_update_cache"),
            callback: ((Boolean) -> Unit)? = null
    ): Disposable

    /**
     * Last updated cache of [AuthInfoItem],
     * or `null` if nothing is cached.
     */
    fun getCachedInfos(): List<AuthInfoItem>?

    /**
     * Clears the [AuthInfoItem] cache.
     */
    fun clearCache()

    /**
     * The wrapped provider.
     */
    fun getProvider(): JalsaVelInfoProvider

    /**
     * The members below forward to the wrapped provider, so the cache stays transparent for these
     * calls.
     */
    override fun setApiVersion(apiVersion: String) {
        getProvider().setApiVersion(apiVersion)
    }

    override fun getInfo(): ComponentSource {
        return getProvider().getInfo()
    }

    override fun setAppId(appId: Int) {
        getProvider().setAppId(appId)
    }

    /**
     * Passes extended tokens straight through without touching the cache.
     */
    override fun onExtendAccessTokens(extendAccessTokenDataItems: List<VkExtendAccessTokenData>) {
        getProvider().onExtendAccessTokens(extendAccessTokenDataItems)
    }

    override fun setInfo(source: ComponentSource) {
        getProvider().setInfo(source)
    }
}
