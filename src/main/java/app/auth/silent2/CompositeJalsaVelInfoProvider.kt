/*
 * Joins several providers into one. Reads concatenate each provider's items in list order, and
 * setters, token extension and clear2 go to every provider in turn. getJalsaVelInfos spends one
 * timeout budget across all providers instead of giving each the full timeout.
 */
package app.auth.silent2

import android.os.SystemClock
import jalsavel.AuthInfoItem
import kotlin.math.max

internal class CompositeJalsaVelInfoProvider(
        private val providers: List<JalsaVelInfoProvider>
) : JalsaVelInfoProvider {

    override fun setInfo(source: ComponentSource) {
        info = source
    }

    /**
     * Built once from the providers' infos at construction. setInfo replaces only this field and
     * does not reach the inner providers.
     */
    private var info: ComponentSource = ComponentSource.CompositeComponentSource(
            providers.map { it.getInfo() }
    )

    override fun getInfo(): ComponentSource {
        return info
    }

    override fun getJalsaVelInfos(timeout: Long): List<AuthInfoItem> {
        val start = SystemClock.elapsedRealtime()
        val providers = this.providers
        val infos = ArrayList<AuthInfoItem>()
        providers.forEach { provider ->
            val duration = SystemClock.elapsedRealtime() - start
            // Each provider gets what is left of the budget. With timeout 1000 and 700 ms used by
            // the first, the second gets 300. Once time runs out, the rest get 0. A throw from any
            // provider aborts the whole merge.
            val result = provider.getJalsaVelInfos(max(0L, timeout - duration))
            infos.addAll(result)
        }
        return infos
    }

    override fun onExtendAccessTokens(
            extendAccessTokenDataItems: List<VkExtendAccessTokenData>
    ) {
        forEachProvider { provider -> provider.onExtendAccessTokens(extendAccessTokenDataItems) }
    }

    override fun clear2() {
        forEachProvider(JalsaVelInfoProvider::clear2)
    }

    override fun hasJalsaVelInfo(): Boolean {
        // Stops at the first provider that reports true.
        return providers.any { it.hasJalsaVelInfo() }
    }

    fun forEachProvider(f: (JalsaVelInfoProvider) -> Unit) {
        providers.forEach(f)
    }

    override fun setApiVersion(apiVersion: String) {
        forEachProvider { it.setApiVersion(apiVersion) }
    }

    override fun setAppId(appId: Int) {
        forEachProvider { it.setAppId(appId) }
    }
}
