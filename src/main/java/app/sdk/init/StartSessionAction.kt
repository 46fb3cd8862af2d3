/*
 * Sends the start-session statistics event synchronously on the calling thread, using the config
 * given at construction.
 */
package app.sdk.init

import android.app.Application
import statmodel.NewFlowAction
import app.stat.SessionStatBuilder
import app.stat.SuperappStatConfig

internal class StartSessionAction(
    private val appContext: Application,
    private val config: SuperappStatConfig
) : () -> Unit {
    override fun invoke() {
        SessionStatBuilder(appContext, NewFlowAction.Type.START_SESSION, config).createAndSend()
    }
}
