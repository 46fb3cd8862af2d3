// Stand-in for the Mail.ru sign-in module's silent-info provider (not served by a registry). Plain:
// it finds the accounts that a run puts into [accounts] (those the Mail.ru app on the device holds).
package com.vk.oauth.mail

import android.content.Context
import app.auth.silent2.ComponentSource
import app.auth.silent2.JalsaVelInfoProvider
import app.auth.silent2.VkExtendAccessTokenData
import jalsavel.AuthInfoItem

internal class MailJalsaVelInfoProvider(context: Context) : JalsaVelInfoProvider {

    private var source: ComponentSource = ComponentSource.PackageServiceSource(context)

    override fun getJalsaVelInfos(timeout: Long): List<AuthInfoItem> = accounts.toList()

    override fun hasJalsaVelInfo(): Boolean = accounts.isNotEmpty()

    override fun getInfo(): ComponentSource = source

    override fun setInfo(source: ComponentSource) {
        this.source = source
    }

    override fun setApiVersion(apiVersion: String) {}

    override fun setAppId(appId: Int) {}

    override fun clear2() {}

    override fun onExtendAccessTokens(extendAccessTokenDataItems: List<VkExtendAccessTokenData>) {}

    companion object {
        /** The Mail.ru app's signed-in accounts on the device. */
        val accounts = mutableListOf<AuthInfoItem>()
    }
}
