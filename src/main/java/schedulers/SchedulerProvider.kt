/*
 * Wraps RxJava's Android main-thread and io schedulers in static calls. main and mainThread return
 * the same scheduler.
 */
package schedulers

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The Rx schedulers the kit observes and works on.
 */
object SchedulerProvider {

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun main(): Scheduler = mainThread()

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()
}
