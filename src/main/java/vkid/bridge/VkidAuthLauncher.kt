/*
 * Initializes the superapp kit once, using the app and vkid config parsers. start reads names,
 * version and app id, and loads an icon from an http or https URL or from a drawable resource
 * name. It then builds the session with that icon as both logos, the vkid terms links, telemetry
 * off and a JalsaVelHandler that forwards silent tokens to JavaScript.
 */
package vkid.bridge

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import app.auth2.ClientUiInfo
import app.auth2.PayCheckoutHandler
import app.auth2.SignUpPrefs
import app.config.SuperAppConfig
import app.resources.SdkSession
import app.resources.SuperappKitInitializer
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import config.AppConfigParser
import config.VkidConfigParser
import java.net.URL
import java.net.URLConnection

object VkidAuthLauncher {

    private val ALLOWED_SCHEMES = listOf("http", "https")

    /**
     * Only http and https are fetched over the network, blocking the calling thread; any other
     * URI, including one without a scheme, is taken as a drawable name in the app package.
     */
    private fun loadIcon(context: Context, uri: Uri): Drawable = if (uri.scheme in ALLOWED_SCHEMES) {
        (FirebasePerfUrlConnection.instrument(URL(uri.toString()).openConnection()) as URLConnection).run {
            connect()
            getInputStream()
        }.use {
            // use closes the stream after decoding, even when decoding throws.
            BitmapDrawable(Resources.getSystem(), BitmapFactory.decodeStream(it))
        }
    } else {
        val drawableName = uri.toString()
        BitmapDrawable(
            Resources.getSystem(),
            run {
                // getIdentifier returns 0 when the package has no drawable of that name.
                val resourceId = context.resources.getIdentifier(drawableName, "drawable", context.packageName)
                BitmapFactory.decodeResource(context.resources, resourceId)
            }
        )
    }

    fun start(
        reactAppContext: ReactApplicationContext,
        app: AppConfigParser,
        vkid: VkidConfigParser
    ) {
        // Идемпотентность вызова инициализации
        if (SuperappKitInitializer.isInitialized())
            return

        val appName = vkid.appName()
        val appVersion = vkid.appVersion()
        // The app id comes from the app config, while name and version come from the vkid config.
        val appId = app.appInfo().appId()
        val appInfo = SuperAppConfig.AppInfo(
            appName = appName,
            appId = appId,
            appVersion = appVersion
        )

        val icon = vkid.icon()
        val iconUri = Uri.parse(icon.getString("uri"))
        // The icon loads before init, so a failed fetch throws while the kit is still
        // uninitialized, and a later start call can retry.
        val logo = loadIcon(reactAppContext, iconUri)

        SuperappKitInitializer.init(
            SdkSession.Builder(reactAppContext.applicationContext as Application).setAuthModelData(
                PayCheckoutHandler.AuthModelData(
                    app.appInfo().appName(),
                    SignUpPrefs.createDefault(),
                    showLogoutAll = true
                )
            )
                .setClientUiInfo(
                    ClientUiInfo(
                        logo,
                        logo,
                        appName = appName
                    )
                ).setTelemetry(false)
                .setServiceTerms(
                    serviceUserAgreement = vkid.terms().termsOfService(),
                    servicePrivacyPolicy = vkid.terms().privacyPolicy(),
                    disclaimerConsumerCredit = vkid.terms().cookiePolicy()
                )
                .setSilentTokenExchanger(JalsaVelHandler(reactAppContext))
                .setVersion(appInfo)
                .build()
        )
    }
}
