/*
 * Models code-verification states as a Parcelable chain, where nextState builds a successor and
 * prepend makes that successor the new head, with next pointing back to the older state. Timed
 * states carry a start time and a timeout, and ResendState picks a retry or a wait by its attempt
 * count. Writing emits an integer tag, the state's fields, then the whole next chain recursively.
 * CREATOR reads them back in the same order, so tags and field order in writeState and
 * createFromParcel must change together.
 */
package app.verify

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.TimeUnit

sealed class CodeState private constructor() : Parcelable{

    // The state this one was created from
    var next: CodeState? = null
        private set

    /**
     * Returns a new head and leaves this state unchanged. For example, IdleState.prepend() gives
     * ResendState(0, 0) with the idle state as next, and prepending again gives RetryState(now, 0,
     * 1), because the zero timeout is carried on.
     */
    fun prepend(): CodeState {
        val c = nextState()
        c.next = this
        return c
    }

    override fun describeContents(): Int {
        return 0
    }

    protected abstract fun nextState(): CodeState

    override fun writeToParcel(dest: Parcel, flags: Int) {
        writeState(this, dest, flags)
    }

    abstract class TimedState(val startTime: Long, val timeoutMillis: Long) : CodeState()

    class IdleState(startTime: Long) : TimedState(startTime, 0L) {
        override fun nextState(): CodeState {
            return ResendState(0, 0L)
        }
    }
    
    /**
     * StartState is written by writeState with its own tag and start time, followed by its chain.
     */
    class StartState(startTime: Long = System.currentTimeMillis()) : TimedState(startTime, 0L) {
        override fun nextState(): CodeState {
            return ResendState(0, 0L)
        }
    }

    class ExpiredState(startTime: Long = System.currentTimeMillis()) : TimedState(startTime, 0L) {
        override fun nextState(): CodeState {
            return ResendState(0, 0L)
        }
    }

    class RetryState(startTime: Long, timeoutMillis: Long = CodeState.timeoutMillis, val retries: Int = 0) : TimedState(startTime, timeoutMillis) {
        override fun nextState(): CodeState {
            // Carries the retry count forward, so with retries of 1 or more the next ResendState
            // produces a WaitState.
            return ResendState(retries)
        }
    }
    
    class WaitState(startTime: Long, timeoutMillis: Long) : TimedState(startTime, timeoutMillis) {
        override fun nextState(): CodeState {
            // With attempts 2, the following ResendState always yields another WaitState with the
            // one-minute default timeout.
            return ResendState(2)
        }
    }
    
    open class LimitState(startTime: Long, timeoutMillis: Long = CodeState.timeoutMillis, val digits: Int = 4, val attempts: Int = 3) : TimedState(startTime, timeoutMillis) {
        override fun nextState(): CodeState {
            return ResendState(attempts)
        }
    }
    
    class MaskedCallState(startTime: Long, timeoutMillis: Long, digits: Int, attempts: Int, val callerPhoneMask: String) : LimitState(startTime, timeoutMillis, digits, attempts) {
        override fun nextState(): CodeState {
            return ResendState(attempts)
        }
    }

    /**
     * timestamp is passed on as the timeout of the state built next, and it defaults to the
     * one-minute companion value.
     */
    class ResendState(val attempts: Int = 0, val timestamp: Long = timeoutMillis) : CodeState() {
        override fun nextState(): CodeState {
            // Example: attempts 0 gives RetryState(now, timestamp, 1), while attempts 1 or more
            // gives WaitState(now, timestamp).
            return if (attempts < 1) {
                RetryState(System.currentTimeMillis(), timestamp, attempts + 1)
            } else {
                WaitState(System.currentTimeMillis(), timestamp)
            }
        }
    }

    companion object {

        /**
         * 60 000 ms, the default timeout for RetryState, LimitState and ResendState.
         */
        val timeoutMillis = TimeUnit.MINUTES.toMillis(1L)

        @JvmField
        val CREATOR: Parcelable.Creator<CodeState> = object : Parcelable.Creator<CodeState> {
            override fun createFromParcel(source: Parcel): CodeState? {
                // The tag selects the subclass, and each branch reads its fields in exactly the
                // order writeState wrote them.
                val c = when (source.readInt()) {
                    0 -> IdleState(source.readLong())
                    1 -> RetryState(source.readLong(), source.readLong(), source.readInt())
                    2 -> ResendState(source.readInt(), source.readLong())
                    3 -> WaitState(source.readLong(), source.readLong())
                    4 -> LimitState(source.readLong(), source.readLong(), source.readInt(), source.readInt())
                    5 -> ExpiredState(source.readLong())
                    // A null mask string is rebuilt as an empty string.
                    6 -> MaskedCallState(source.readLong(), source.readLong(), source.readInt(), source.readInt(), source.readString() ?: "")
                    7 -> StartState(source.readLong())
                    else -> null
                }?.apply {
                    // Runs only for a known tag, and reads the older chain recursively through
                    // this same CREATOR. With an unknown tag, null is returned and the rest of the
                    // parcel is left unread.
                    next = source.readParcelable(CodeState::class.java.classLoader)
                }
                return c
            }

            override fun newArray(size: Int): Array<CodeState?> {
                return arrayOfNulls(size)
            }
        }

        fun writeState(codeState: CodeState, dest: Parcel, flags: Int) {
            when (codeState) {
                is IdleState -> {
                    dest.writeInt(0)
                    dest.writeLong(codeState.startTime)
                }
                is RetryState -> {
                    dest.writeInt(1)
                    dest.writeLong(codeState.startTime)
                    dest.writeLong(codeState.timeoutMillis)
                    dest.writeInt(codeState.retries)
                }
                is ResendState -> {
                    dest.writeInt(2)
                    dest.writeInt(codeState.attempts)
                    dest.writeLong(codeState.timestamp)
                }
                is WaitState -> {
                    dest.writeInt(3)
                    dest.writeLong(codeState.startTime)
                    dest.writeLong(codeState.timeoutMillis)
                }
                is MaskedCallState -> {
                    dest.writeInt(6)
                    dest.writeLong(codeState.startTime)
                    dest.writeLong(codeState.timeoutMillis)
                    dest.writeInt(codeState.digits)
                    dest.writeInt(codeState.attempts)
                    dest.writeString(codeState.callerPhoneMask)
                }
                is LimitState -> {
                    dest.writeInt(4)
                    dest.writeLong(codeState.startTime)
                    dest.writeLong(codeState.timeoutMillis)
                    dest.writeInt(codeState.digits)
                    dest.writeInt(codeState.attempts)
                }
                is ExpiredState -> {
                    dest.writeInt(5)
                    dest.writeLong(codeState.startTime)
                }
                is StartState -> {
                    dest.writeInt(7)
                    dest.writeLong(codeState.startTime)
                }
                else -> return
            }
            // Appends the older chain after this state's fields, since writeParcelable calls
            // writeToParcel on next and recursion stops at a null next. A type matched by no
            // branch returns earlier, so neither it nor its chain is written.
            dest.writeParcelable(codeState.next, flags)
        }
    }
}
