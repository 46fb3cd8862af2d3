/*
 * Sends the complete-session statistics event off the calling thread. launchCompleteSession wraps
 * the send in an Observable that runs on the io scheduler and is observed on the main thread.
 * invoke delegates to it, so the class can be passed wherever a plain () -> Unit callback is
 * expected.
 */
package app.sdk.init

import android.app.Application
import statmodel.NewFlowAction
import app.stat.SessionStatBuilder
import app.stat.SuperappStatConfig
import io.reactivex.rxjava3.core.Observable
import schedulers.SchedulerProvider

internal class CompleteSessionAction(
    private val appContext: Application,
    private val config: SuperappStatConfig
) : () -> Unit {
    private fun completeSession() {
        SessionStatBuilder(
            appContext,
            NewFlowAction.Type.COMPLETE_SESSION,
            config
        ).createAndSend()
    }

    fun launchCompleteSession() {
        Observable.fromCallable { completeSession() }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe()
    }

    override fun invoke() = launchCompleteSession()
}
