/*
 * A no-argument function object that returns the authentication service info from the shared
 * ServiceLocator instance.
 */
package app.auth2

import superapp.bridge.ServiceLocator
import superapp.bridge.VkConnectAuthBridge as AuthenticationServiceInfo

private object ServiceLookup : Function0<AuthenticationServiceInfo> {
    override fun invoke(): AuthenticationServiceInfo {
        return ServiceLocator.instance().authServiceInfo()
    }
}
