/*
 * A function object that passes each throwable to LogDispatcher.logException.
 */
package app.auth2

import app.util.LogDispatcher

private object ThrowableLogger : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        LogDispatcher.logException(throwable)
    }
}
