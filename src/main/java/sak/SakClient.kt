/*
 * Builds and holds the OkHttpClient used by the auth layer. The constructor wires a
 * NetworkKeyStore, whose errors LoggingCallback logs, into a KeyStoreRegistry. It applies that
 * registry's configuration to a default client builder, then adds the device-info, backoff and
 * optional owner interceptors before building once. getClient returns the current client.
 * updateClient replaces it with a rebuilt copy, so callers holding an earlier instance keep the
 * old configuration.
 */
package sak

import android.content.Context
import android.content.pm.PackageManager
import app.core.AuthActivityArgs
import app.core.ClientProvider
import app.network.BackoffInterceptor
import backoff.DefaultRetryPolicy
import clientconfig.KeyStoreClientConfig
import clientinfo.AppClientInfo
import clientinfo.ClientInfo
import device.DimensionUtils
import keyregistry.KeyStoreRegistry
import network.NetworkKeyStore
import okhttp3.OkHttpClient
import network.NetworkKeyStoreHolder
import app.util.LogDispatcher
import retryview.RetryViewImpl
import xowner.XOwnerConfig
import xowner.XOwnerInterceptor

class SakClient @Throws(PackageManager.NameNotFoundException::class) constructor(
    context: Context,
    isDebugMode: Boolean,
    xOwnerConfig: XOwnerConfig
) : ClientProvider() {

    private var subscriptions = KeyStoreRegistry()

    /**
     * Replaced as a whole by updateClient and read by getClient.
     */
    private var client: OkHttpClient

    init {
        val sakCallback = LoggingCallback()

        val resourceHolder =
                NetworkKeyStore(
                        context, AuthActivityArgs.getNetworkComponentServerUrl()).also {
                    it.setCallback(sakCallback)
                }

        val keyStore = NetworkKeyStoreHolder(resourceHolder, isDebugMode)

        // Registered before build() is called below, so the registry passed to
        // KeyStoreClientConfig includes this key store.
        subscriptions.register(keyStore, true)

        val client =
                KeyStoreClientConfig.configure(
                        ClientProvider.DefaultClientFactory().create().newBuilder(),
                        subscriptions.build())
                        .addInterceptor(RetryViewImpl(createDeviceInfo(context)))
                        .addInterceptor(BackoffInterceptor(4, 1000L, DefaultRetryPolicy))

        if (xOwnerConfig.isEnabled()) {
            client.addInterceptor(XOwnerInterceptor(xOwnerConfig.ownerId()))
        }

        this.client = client.build()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    private fun createDeviceInfo(context: Context): ClientInfo {
        // A failed package lookup yields null, which leaves the version name and build number
        // empty instead of failing construction.
        val packageInfo =
                try {
                    context.packageManager.getPackageInfo(context.packageName, 0)
                } catch (ignored: Exception) {
                    null
                }

        // Unlike the lookup above, this call is not caught, so NameNotFoundException propagates
        // out of the constructor.
        val applicationInfo =
                context.packageManager.getApplicationInfo(
                        context.packageName, PackageManager.GET_META_DATA
                )
        // For example, metadata value 1.2 in package com.x gives SAK_1.2(com.x); if the key is
        // absent, the string becomes SAK_null(com.x).
        val sakVersion =
                SAK_VERSION_PREFIX +
                        applicationInfo.metaData[SAK_VERSION] +
                        "(${context.packageName})"

        val appVersion = packageInfo?.versionName ?: ""

        val buildNumber = packageInfo?.versionCode?.toString() ?: ""

        val deviceDimensions = DimensionUtils.getPhysicalDisplaySize(context)

        return AppClientInfo(sakVersion, appVersion, buildNumber, deviceDimensions)
    }

    override fun getClient(): OkHttpClient {
        return client
    }

    override fun updateClient(f: ClientProvider.Modifier) {
        client = f.modify(client.newBuilder()).build()
    }

    private class LoggingCallback : NetworkKeyStore.Callback {
        override fun onError(e: Throwable) {
            LogDispatcher.logErrorWithThrowable(e.message.toString(), e)
        }

        override fun onComplete() {

        }
    }

    companion object {
        private const val SAK_VERSION = "sak_version"
        private const val SAK_VERSION_PREFIX = "SAK_"
    }
}
