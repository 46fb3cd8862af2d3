/*
 * Walks the chain of code states that prepend builds, where each new state points at the one
 * before it through next. It then checks that the chain survives being written to a Parcel and
 * read back. The test writes only the newest state, and CREATOR restores the whole chain from that
 * parcel.
 */
package app.verify

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CodeStateJobsTest {

    /**
     * An expired code offers a resend; the first resend is a retry, the next one a
     * one-minute wait, and the screen's saved chain comes back in the same order.
     */
    @Test
    fun resendsStepThroughRetryAndWaitAndSurviveSavedState() {
        // Prepending to an expired state gives the resend offer, linked back to the expired state.
        val offer = CodeState.ExpiredState(1000L).prepend()
        assertTrue(offer is CodeState.ResendState)

        // Taking the offer gives the first retry.
        val retry = offer.prepend() as CodeState.RetryState
        assertEquals(1, retry.retries)

        // Two more prepends, passing through another resend offer, reach the wait, which is set to
        // 60,000 ms, one minute.
        val wait = retry.prepend().prepend() as CodeState.WaitState
        assertEquals(60_000L, wait.timeoutMillis)

        val parcel = Parcel.obtain()
        // Only the head is written, so CREATOR must rebuild the states behind it from the same
        // parcel.
        wait.writeToParcel(parcel, 0)
        // Rewinds to the start so reading begins where writing began.
        parcel.setDataPosition(0)
        val restored = CodeState.CREATOR.createFromParcel(parcel)!!
        parcel.recycle()

        // Follows next until it is null. The order is newest first, so the expired state comes
        // last.
        val chain = generateSequence(restored) { it.next }.map { it::class.java.simpleName }.toList()
        assertEquals(listOf("WaitState", "ResendState", "RetryState", "ResendState", "ExpiredState"), chain)
        // The oldest state keeps the start time of 1000 it was created with.
        assertEquals(1000L, (generateSequence(restored) { it.next }.last() as CodeState.ExpiredState).startTime)
    }

    /** A code sent at the start (StartState) keeps its place and time in the screen's saved chain. */
    @Test
    fun startStateSurvivesSavedState() {
        val parcel = Parcel.obtain()
        // Only the state prepended to the start state is written, yet its next must still come
        // back.
        CodeState.StartState(2000L).prepend().writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = CodeState.CREATOR.createFromParcel(parcel)!!
        parcel.recycle()

        assertEquals(2000L, (restored.next as CodeState.StartState).startTime)
    }
}
