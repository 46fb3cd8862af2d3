/*
 * Turns an ApiCall into RxJava streams. toObservable2 wraps execute(AppInfo.apiManager) in a
 * callable subscribed on the given scheduler, and toObservable fixes that to the IO scheduler with
 * delivery on the main thread.
 */
package core

import app.info.AppInfo
import calls.ApiCall
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs the call through AppInfo's request runner on the IO scheduler; answers on the main thread. */
fun <T> ApiCall<T>.toObservable(): Observable<T & Any> =
    toObservable2(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * The callable emits once, so singleOrError passes that value or its error on; a null result fails
 * at the !! and arrives as onError.
 */
fun <T> ApiCall<T>.toSingle(): Single<T & Any> = toObservable().singleOrError()

/** Runs the call on [scheduler] and answers there. */
fun <T> ApiCall<T>.toObservable2(scheduler: Scheduler): Observable<T & Any> =
    Observable.fromCallable { execute(AppInfo.apiManager)!! }.subscribeOn(scheduler)
