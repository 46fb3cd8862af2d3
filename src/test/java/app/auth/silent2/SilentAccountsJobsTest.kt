package app.auth.silent2

import android.app.Application
import android.content.ComponentName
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

/** J9: the accounts of a trusted provider app are found on the device, and extended tokens go back to it. */
@RunWith(RobolectricTestRunner::class)
class SilentAccountsJobsTest {

    private val provider = "com.example.provider"

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
    }

    @Test
    fun trustedProviderAccountsAreFoundAndExtendedTokensGoBack() {
        TestServer.mainThreadNow()
        ServiceLocator.setApi(DefaultSuperappComponents())
        AccountManager.init(PayCheckoutHandler.Builder(RuntimeEnvironment.getApplication()).build())
        val askedWith = mutableListOf<Int>()
        val extended = mutableListOf<Bundle>()
        installProvider(provider, object : JalsaVelApi.JalsaVelApiStub() {
            override fun fetchInfos(
                appId: Int, packageName: String, signatureHash: String, uuid: String,
                apiVersion: String?, clientId: Int, clientSecret: String
            ): List<AuthInfoItem> {
                askedWith += appId
                return listOf(AuthInfoItem(UserId(7), "uuid-7", "silent-7", 0, "Anna", null, null, null, "Pavlova", "79990001122", null))
            }

            override fun extendTokens(request: Bundle) {
                extended += request
            }
        })

        val cache = AccountManager.jalsaVelInfoCache()
        cache.setVersionCode(51)
        var found: Boolean? = null
        cache.updateCache(executor = Executors.newSingleThreadExecutor()) { found = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (found == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals(true, found)
        assertEquals(listOf(51), askedWith)
        val account = cache.getCachedInfos()!!.single()
        assertEquals(listOf(provider, "Anna Pavlova", "silent-7"), listOf(account.packageName, account.displayName, account.token))

        AccountManager.Provider.silentTokenStorage()
            .onExtendAccessTokens(listOf(VkExtendAccessTokenData("hash-7", "uuid-7", account.providers.single().applicationProviderPackage, UserId(7))))

        assertEquals(listOf("uuid-7", "hash-7", 7L), extended.single().let { listOf(it.getString("uuid"), it.getString("hash"), it.getLong("user_id")) })
    }

    companion object {
        /**
         * [provider] becomes a trusted provider app on the device whose silent-info service [api] answers. It is
         * installed on the context the kit's silent-account manager keeps (the first test's application).
         */
        fun installProvider(provider: String, api: JalsaVelApi.JalsaVelApiStub) {
            val app = JalsaVelManager::class.java.getDeclaredField("appContext").apply { isAccessible = true }
                .get(AccountManager.jalsaVelInfoCache().getProvider()) as Application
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
            pm.addIntentFilterForService(service, IntentFilter("com.vk.jalsavel.action.GET_INFO"))
            TestServer.server.addJalsaVelProvider(provider, SignatureHelper.hashOf(signature))
            shadowOf(app).setComponentNameAndServiceForBindService(service, api)
        }
    }
}
