// Stand-in for the Mail.ru sign-in module's silent-info provider (not served by a registry). Plain:
// it finds no Mail.ru accounts on the device.
package com.vk.oauth.mail

import android.content.Context
import app.auth.silent2.ComponentSource
import app.auth.silent2.JalsaVelInfoProvider
import app.auth.silent2.VkExtendAccessTokenData
import jalsavel.AuthInfoItem

internal class MailJalsaVelInfoProvider(context: Context) : JalsaVelInfoProvider {

    private var source: ComponentSource = ComponentSource.PackageServiceSource(context)

    override fun getJalsaVelInfos(timeout: Long): List<AuthInfoItem> = emptyList()

    override fun hasJalsaVelInfo(): Boolean = false

    override fun getInfo(): ComponentSource = source

    override fun setInfo(source: ComponentSource) {
        this.source = source
    }

    override fun setApiVersion(apiVersion: String) {}

    override fun setVersionCode(versionCode: Int) {}

    override fun clear2() {}

    override fun onExtendAccessTokens(extendAccessTokenDataItems: List<VkExtendAccessTokenData>) {}
}
