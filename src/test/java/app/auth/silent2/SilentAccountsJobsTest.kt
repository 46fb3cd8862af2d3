/*
 * Checks that the silent-account cache collects accounts from provider apps installed on the
 * device, and that extended tokens go back to the apps that offered them. installProvider installs
 * a signed package with a service for the info action on the context the kit's manager holds. It
 * then registers that package's signature hash on TestServer and binds the service to a stub. The
 * test fills the cache through the stubs and idles the main looper until the update callback
 * answers. It then extends tokens and reads what each stub received.
 */
package app.auth.silent2

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.auth2.AccountManager
import app.auth2.PayCheckoutHandler
import com.vk.dto.common.id.UserId
import jalsavel.AuthInfoItem
import jalsavel.JalsaVelApi
import jalsavel.SignatureHelper
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import superapp.bridge.DefaultSuperappComponents
import superapp.bridge.ServiceLocator
import testkit.TestServer
import java.util.concurrent.Executors

/** The accounts of a trusted provider app are found on the device, and extended tokens go back to it. */
@RunWith(RobolectricTestRunner::class)
class SilentAccountsJobsTest {

    private val provider = "com.example.provider"

    @After
    fun tearDown() {
        // Clears scheduler hooks set on RxAndroidPlugins during the test, so they do not leak into
        // the next test.
        RxAndroidPlugins.reset()
    }

    /** A provider app answering [items]; the extend requests it gets go to [extended] as (package, uuid). */
    private fun provider(pkg: String, asked: MutableList<Int>, extended: MutableList<Pair<String, String?>>, vararg items: AuthInfoItem) =
        installProvider(pkg, object : JalsaVelApi.JalsaVelApiStub() {
            // Each call answers the full list and records the app id, so askedWith gains one entry
            // per provider queried.
            override fun fetchInfos(
                appId: Int, packageName: String, signatureHash: String, uuid: String,
                apiVersion: String?, clientId: Int, clientSecret: String
            ): List<AuthInfoItem> = items.toList().also { asked += appId }

            override fun extendTokens(request: Bundle) {
                extended += pkg to request.getString("uuid")
            }
        })

    /** One account per user, with each app that provides it; an extended token goes back to each of them. */
    @Test
    fun trustedProviderAccountsAreFoundAndExtendedTokensGoBack() {
        TestServer.mainThreadNow()
        ServiceLocator.setApi(DefaultSuperappComponents())
        // Must run before provider(), because installProvider reaches the info provider through
        // AccountManager.jalsaVelInfoCache().
        AccountManager.init(PayCheckoutHandler.Builder(RuntimeEnvironment.getApplication()).build())
        val askedWith = mutableListOf<Int>()
        val extended = mutableListOf<Pair<String, String?>>()
        // User 7 comes from both packages under different uuids and user 8 only from the first, so
        // three items should merge into two accounts.
        fun item(id: Long, uuid: String, first: String) = AuthInfoItem(UserId(id), uuid, "silent-$uuid", 0, first, null, null, null, "Pavlova", "79990001122", null)
        provider(provider, askedWith, extended, item(7, "uuid-7", "Anna"), item(8, "uuid-8", "Vera"))
        provider("$provider.two", askedWith, extended, item(7, "uuid-7b", "Anna"))

        val cache = AccountManager.jalsaVelInfoCache()
        cache.setAppId(51)
        var found: Boolean? = null
        cache.updateCache(executor = Executors.newSingleThreadExecutor()) { found = it }
        val deadline = System.currentTimeMillis() + 10_000
        // Idles the main looper every 10 ms for up to 10 seconds; on timeout found stays null, and
        // the next assertion fails rather than the test hanging.
        while (found == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(true, found)
        assertEquals(listOf(51, 51), askedWith)
        // Sorting by user id puts user 7 first, whose providers should be both packages.
        val accounts = cache.getCachedInfos()!!.sortedBy { it.userId.value }
        assertEquals(listOf("Anna Pavlova", "Vera Pavlova"), accounts.map { it.displayName })
        val anna = accounts.first().providers
        assertEquals(setOf(provider, "$provider.two"), anna.map { it.applicationProviderPackage }.toSet())

        // One request per provider of user 7, each with that provider's uuid, so the stubs should
        // record (provider, uuid-7) and (provider.two, uuid-7b).
        AccountManager.Provider.silentTokenStorage()
            .onExtendAccessTokens(anna.map { VkExtendAccessTokenData("hash", it.uuid, it.applicationProviderPackage, it.userId) })

        assertEquals(setOf(provider to "uuid-7", "$provider.two" to "uuid-7b"), extended.toSet())
    }

    companion object {
        /**
         * [provider] becomes a trusted provider app on the device whose silent-info service [api] answers. It is
         * installed on the context the kit's silent-account manager keeps (the first test's application).
         */
        fun installProvider(provider: String, api: JalsaVelApi.JalsaVelApiStub) {
            // Reads the composite provider's private providers list by reflection and takes its
            // first entry as the manager.
            val manager = (AccountManager.jalsaVelInfoCache().getProvider() as CompositeJalsaVelInfoProvider).let { c ->
                (c.javaClass.getDeclaredField("providers").apply { isAccessible = true }.get(c) as List<*>).first()
            }
            val app = JalsaVelManager::class.java.getDeclaredField("appContext").apply { isAccessible = true }.get(manager) as Application
            val signature = Signature("0a1b2c3d")
            val pm = shadowOf(app.packageManager)
            pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0f0e"))
            pm.installPackage(PackageInfo().apply {
                packageName = provider
                signatures = arrayOf(signature)
                applicationInfo = ApplicationInfo().apply { packageName = provider }
            })
            val service = ComponentName(provider, "$provider.SilentInfoService")
            pm.addServiceIfNotPresent(service)
            // Lets a service query for the info action resolve to this provider's service.
            pm.addIntentFilterForService(service, IntentFilter("com.vk.jalsavel.action.GET_INFO"))
            // The hash comes from the same signature installed above, so the server and the device
            // agree on it.
            TestServer.server.addJalsaVelProvider(provider, SignatureHelper.hashOf(signature))
            // A bindService with this action and component then connects to api.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent("com.vk.jalsavel.action.GET_INFO").setComponent(service), service, api)
        }
    }
}
