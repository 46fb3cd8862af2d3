/*
 * Sets up session statistics off the caller's thread. init hands initSdk to the executor from
 * SuperappHolder. initSdk builds one SuperappStatConfig, sends an INIT_SAK event, and registers
 * the lifecycle dispatcher with an observer that turns foreground and background transitions into
 * start and complete session events. Both session actions share that one config, whose user id is
 * read lazily through UserIdProvider.
 */
package app.sdk.init

import android.app.Activity
import android.app.Application
import superapp.bridge.ServiceLocator
import app.config.SuperAppConfig
import statmodel.NewFlowAction
import app.info.AppInfo
import app.lifecycle.AppLifecycleDispatcher
import app.resources.SuperappHolder
import app.stat.SessionStatBuilder
import app.stat.SuperappStatConfig
import device.DeviceUtils

object SdkInitializer {
    private fun initSdk(appContext: Application, appInfo: SuperAppConfig.AppInfo) {
        val config = SuperappStatConfig(
            sakVersion = AppInfo.sakVersion(),
            packageName = appContext.packageName,
            appId = Integer.parseInt(appInfo.appId),
            deviceId = DeviceUtils.getDeviceId(appContext),
            userIdProvider = UserIdProvider
        )
        SessionStatBuilder(appContext, NewFlowAction.Type.INIT_SAK, config).createAndSend()
        AppLifecycleDispatcher.register(appContext)
        AppLifecycleDispatcher.addObserver(
            SessionLifecycleCallbacks(
                onSessionStart = StartSessionAction(appContext, config),
                onSessionEnd = CompleteSessionAction(appContext, config)
            )
        )
    }

    /**
     * Turns lifecycle callbacks into strictly alternating start and end calls, so repeated
     * foreground callbacks send one start until the session has ended.
     */
    private class SessionLifecycleCallbacks(
        private val onSessionStart: () -> Unit,
        private val onSessionEnd: () -> Unit
    ) : AppLifecycleDispatcher.LifecycleObserver() {
        /**
         * Starts false, so a background callback that arrives before any foreground callback sends
         * nothing.
         */
        private var sessionActive = false
        override fun onForeground(activity: Activity) {
            if (sessionActive) return
            onSessionStart()
            sessionActive = true
        }

        override fun onBackground() {
            if (!sessionActive) return
            onSessionEnd()
            sessionActive = false
        }

        /**
         * Ends the session here too, and the shared flag keeps a later onBackground from sending a
         * second end for the same session.
         */
        override fun onLastActivityPreDestroyed() {
            if (!sessionActive) return
            onSessionEnd()
            sessionActive = false
        }
    }

    fun init(appContext: Application, appInfo: SuperAppConfig.AppInfo) =
        SuperappHolder.getExecutor().execute { initSdk(appContext, appInfo) }

    /**
     * Read on every call, so stats carry the current user id rather than one captured at init.
     */
    private object UserIdProvider : () -> Long {
        override fun invoke(): Long
        {
            return ServiceLocator
                .auth()
                .getAuth()
                .userId
                .value
        } // invoke
    }
}
