/*
 * Binds to provider apps' info services and calls them in parallel, either to fetch account info,
 * which AuthInfoMerger merges, or to extend tokens. getComponents binds each component from the
 * current ComponentSource. Tasks on a two-thread pool then connect and call the remote api, while
 * the caller waits under the base class lock within one budget counted from a shared start time.
 * Connections close right after a token extension unless persistent, and otherwise through one
 * unbind scheduled two minutes after the latest call.
 */
package app.auth.silent2

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.IBinder
import app.info.AppInfo
import connection.BaseConnectionManager
import connection.ServiceConnectionHolder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock
import jalsavel.AuthInfoItem
import jalsavel.AuthRequest
import jalsavel.JalsaVelApi
import jalsavel.SignatureHelper

open class JalsaVelManager(
    context: Context,
    private val persistent: Boolean = false,
    private val timeoutMillis: Long = TimeUnit.SECONDS.toMillis(30)
) : BaseConnectionManager<JalsaVelApi>(), JalsaVelInfoProvider {

    override val appContext: Context = context.applicationContext
    private var info: ComponentSource = ComponentSource.PackageServiceSource(context)
    override fun getDefaultTimeout(): Long = timeoutMillis
    override val action: String get() = "com.vk.jalsavel.action.GET_INFO"

    private val unbindTask = Runnable { unbindNow() }
    /**
     * With two threads at most two providers are called at once; further tasks queue and still
     * count against the same budget.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    /**
     * Pending delayed unbind, replaced on every reschedule.
     */
    private var timeoutFuture: ScheduledFuture<*>? = null

    // Falls back to the app id the host gave at start (0 before) when the app declares none
    private var appId: Int = context.resources
        .getIdentifier("com_vk_sdk_AppId", "integer", context.packageName)
        .runCatching { context.resources.getInteger(this) }
        .getOrDefault(0)
        get() = field.takeIf { it != 0 } ?: AppInfo.getAppId()
    /**
     * Passed to fetchInfos; null until setApiVersion is called.
     */
    private var apiVersion: String? = null

    override fun setApiVersion(apiVersion: String) {
        this.apiVersion = apiVersion
    }

    override fun getInfo(): ComponentSource = info

    override fun setInfo(source: ComponentSource) {
        info = source
    }

    /**
     * Closes the connections to the provider apps.
     */
    override fun clear2() {
        unbindNow()
    }

    override fun setAppId(appId: Int) {
        // Overwrites the id read from resources; a zero here leaves the host's app id.
        this.appId = appId
    }

    override fun onExtendAccessTokens(extendAccessTokenDataItems: List<VkExtendAccessTokenData>) {
        val names = getComponents(strict = true)
        val startTime = System.currentTimeMillis()

        try {
            lock.withLock {
                // Only components whose package name matches some item get a task, and each task
                // carries just that package's items.
                val futures = names.map { component ->
                    val payload = extendAccessTokenDataItems.filter { it.packageName == component.packageName }
                    if (payload.isEmpty()) {
                        null
                    } else {
                        executor.submit<Unit> {
                            extendTokensFor(component, startTime, payload)
                        }
                    }
                }.filterNotNull()

                // Each wait gets only the time left of the shared budget; a timeout or failure of
                // one task is swallowed and the loop moves on.
                futures.forEach { future ->
                    val remaining = remainingTime(startTime, getDefaultTimeout())
                    runCatching { future.get(remaining, TimeUnit.MILLISECONDS) }
                }
            }
        } finally {
            // Non-persistent managers unbind as soon as the extension ends, even on failure.
            if (!persistent) {
                unbindNow()
            } else {
                rescheduleUnbind()
            }
        }
    }

    override fun getJalsaVelInfos(timeout: Long): List<AuthInfoItem> {
        if (appId == 0) {
            return emptyList()
        }

        // The budget starts before binding, so time spent binding counts against timeout.
        val startTime = System.currentTimeMillis()
        val names = getComponents(strict = true)

        try {
            return lock.withLock {
                val futures = names.map { component ->
                    executor.submit<List<AuthInfoItem>> {
                        fetchInfoForComponent(component, startTime, timeout)
                    }
                }

                // Results keep component order; a provider that fails or runs out of time
                // contributes an empty list.
                val combined = futures.map { future ->
                    val remaining = remainingTime(startTime, timeout)
                    runCatching { future.get(remaining, TimeUnit.MILLISECONDS) }.getOrElse { emptyList() }
                }.flatten()

                AuthInfoMerger.merge(combined)
            }
        } finally {
            // Unlike token extension, this always defers the unbind, whether persistent or not.
            rescheduleUnbind()
        }
    }

    private fun getComponents(strict: Boolean): List<ComponentName> {
        if (appId == 0) {
            return emptyList()
        }

        return lock.withLock {
            // Every returned component is bound here, before any task is submitted.
            info.getComponents(strict).onEach { ensureBound(it) }
        }
    }

    private fun rescheduleUnbind() {
        // cancel(false) lets an unbind that is already running finish; each call moves the unbind
        // to two minutes after the latest call.
        timeoutFuture?.cancel(false)
        timeoutFuture = scheduler.schedule(unbindTask, 2L, TimeUnit.MINUTES)
    }

    fun unbindNow() {
        timeoutFuture?.cancel(false)
        // Runs on the single scheduler thread under the lock, so it is serialized with the
        // scheduled unbind and waits for any call holding the lock.
        scheduler.execute {
            lock.withLock {
                unbindAll()
            }
        }
    }

    override fun release() {
        // Persistent managers keep their connections until the scheduled unbind or clear2.
        if (!persistent) {
            unbindNow()
        }
    }

    override fun hasJalsaVelInfo(): Boolean {
        // Uses strict set to false, binds nothing and skips the app id check that getComponents
        // makes.
        return info.getComponents(strict = false).size > 0
    }

    override fun onConnected(holder: ServiceConnectionHolder<JalsaVelApi>?, service: IBinder) {
        holder?.api = JalsaVelApi.JalsaVelApiStub.asInterface(service)
    }

    private fun unbindAll() {
        // Each holder's latch is counted down before its service is unbound, and the map is
        // cleared afterwards so no stale holder remains.
        connectionsMap.values.forEach { holder ->
            holder.latch.countDown()
            appContext.unbindService(holder.serviceConnection)
        }
        connectionsMap.clear()
    }

    private fun fetchInfoForComponent(component: ComponentName, startTime: Long, timeout: Long): List<AuthInfoItem> {
        val api = connect(component, startTime, timeout) ?: return emptyList()
        // The hash of this app's first signing signature is sent with the request; with no
        // signature nothing is requested.
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, PackageManager.GET_SIGNATURES)
        val signature = packageInfo.signatures.firstOrNull() ?: return emptyList()

        // Any remote failure yields an empty list. Items are restamped with the provider's
        // package, so AuthInfoMerger groups them by user instead of keeping them unchanged.
        return runCatching {
            api.fetchInfos(
                appId,
                appContext.packageName,
                SignatureHelper.hashOf(signature),
                UUID.randomUUID().toString(),
                apiVersion,
                AppInfo.getClientId(),
                AppInfo.getClientSecret()
            ).map { item ->
                item.copy(packageName = component.packageName, applicationProviderPackage = component.packageName)
            }
        }.getOrElse { emptyList() }
    }

    private fun extendTokensFor(
        component: ComponentName,
        startTime: Long,
        items: List<VkExtendAccessTokenData>
    ) {
        val api = connect(component, startTime, getDefaultTimeout()) ?: return
        // An exception stops the remaining requests for this component and is swallowed.
        runCatching {
            items.forEach { item ->
                val request = AuthRequest(
                    item.userId,
                    item.uuid,
                    item.hash,
                    AppInfo.getClientId(),
                    AppInfo.getClientSecret()
                )
                api.extendTokens(request.build())
            }
        }
    }
}
