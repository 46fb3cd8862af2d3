package app.valvato

import cy.b_2
import rxjava.Observable

class ValueRelay<T : Any> {

    private val subject: b_2<T> = b_2.q0()

    fun asObservable(): Observable<T> = subject

    /**
     * Forwards to the subject; what the subject does with earlier values depends on b_2.
     */
    fun accept(value: T) = subject.c(value)

    companion object {
        // One instance is shared by every caller of getEmpty.
        private val EMPTY = ValueRelay<Any>()
        fun getEmpty(): ValueRelay<Any> = EMPTY
    }
}
