package app.valvato

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.core.Observable

class ValueRelay<T : Any> {

    private val subject: PublishSubject<T> = PublishSubject.create()

    fun asObservable(): Observable<T> = subject

    /**
     * Forwards to the subject; what the subject does with earlier values depends on the subject: a PublishSubject keeps none.
     */
    fun accept(value: T) = subject.onNext(value)

    companion object {
        // One instance is shared by every caller of getEmpty.
        private val EMPTY = ValueRelay<Any>()
        fun getEmpty(): ValueRelay<Any> = EMPTY
    }
}
