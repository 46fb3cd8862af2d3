package app.sdk.init

import android.app.Application
import app.flow.NewFlowAction
import app.stat.SessionStatBuilder
import app.stat.SuperappStatConfig
import rx.Observable2
import schedulers.SchedulerProvider
import rx.schedulers.BackgroundSchedulers

internal class CompleteSessionAction(
    private val appContext: Application,
    private val config: SuperappStatConfig
) : () -> Unit {
    private fun completeSession() = SessionStatBuilder(
        appContext,
        NewFlowAction.Type.COMPLETE_SESSION,
        config
    ).execute()

    /**
     * The completion event is sent on the io scheduler, so calls from lifecycle callbacks do not
     * block the main thread. Errors are not handled by the subscriber.
     */
    fun launchCompleteSession() {
        Observable2.fromCallable { completeSession() }
            .subscribeOn(BackgroundSchedulers.io())
            .observeOn(SchedulerProvider.mainThread())
            .subscribe()
    }

    override fun invoke() = launchCompleteSession()
}
