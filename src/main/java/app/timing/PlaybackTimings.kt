/*
 * Records wall-clock millisecond timestamps for the stages of one load, plus its outcome, and
 * carries them across a Parcel. Each mark method stamps System.currentTimeMillis() into one field,
 * and zero means a stage was never marked; setSuccess and setError overwrite each other's outcome
 * fields.
 */
package app.timing

import android.os.Parcel
import android.os.Parcelable
import app.ui.util.ParcelHelper

class PlaybackTimings(): Parcelable {

    private var isLive: Boolean = false
    /**
     * Stamped at construction, but the Parcel constructor overwrites it with the written value, so
     * a restored object keeps its first creation time.
     */
    private var createdAt = System.currentTimeMillis()
    private var requestedAt: Long = 0
    private var responseAt: Long = 0
    private var renderedAt: Long = 0
    private var preparedAt: Long = 0
    private var pageUrl: String? = null
    private var shownAt: Long = 0
    private var readyAt: Long = 0
    private var interactiveAt: Long = 0
    private var firstFrameAt: Long = 0
    private var sentAt: Long = 0
    private var completedAt: Long = 0
    private var succeeded: Boolean = false
    private var errorCode: Int? = null
    private var errorMessage: String? = null

    /**
     * Derived only from errorCode, so setError makes it true and setSuccess makes it false again.
     */
    val hasFailed: Boolean
        get() = errorCode != null

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        isLive = ParcelHelper.readBoolean(parcel)
        createdAt = parcel.readLong()
        requestedAt = parcel.readLong()
        responseAt = parcel.readLong()
        renderedAt = parcel.readLong()
        preparedAt = parcel.readLong()
        pageUrl = parcel.readString()
        shownAt = parcel.readLong()
        readyAt = parcel.readLong()
        interactiveAt = parcel.readLong()
        firstFrameAt = parcel.readLong()
        sentAt = parcel.readLong()
        completedAt = parcel.readLong()
        succeeded = ParcelHelper.readBoolean(parcel)
        // -1 marks a null code on the wire, so a real error code of -1 comes back as null and
        // hasFailed reads false.
        errorCode = parcel.readInt().takeIf { it != -1 }
        errorMessage = parcel.readString()
    }

    val isComplete: Boolean
        get() {
            // Needs both sentAt and interactiveAt stamped; a value of zero from either keeps it
            // false.
            return sentAt != 0L && interactiveAt != 0L
        }

    fun isSucceeded() = succeeded

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelHelper.writeBoolean(parcel, isLive)
        parcel.writeLong(createdAt)
        parcel.writeLong(requestedAt)
        parcel.writeLong(responseAt)
        parcel.writeLong(renderedAt)
        parcel.writeLong(preparedAt)
        parcel.writeString(pageUrl)
        parcel.writeLong(shownAt)
        parcel.writeLong(readyAt)
        parcel.writeLong(interactiveAt)
        parcel.writeLong(firstFrameAt)
        parcel.writeLong(sentAt)
        parcel.writeLong(completedAt)
        ParcelHelper.writeBoolean(parcel, succeeded)
        parcel.writeInt(errorCode ?: -1)
        parcel.writeString(errorMessage)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun markSent() {
        sentAt = System.currentTimeMillis()
    }

    fun markCompleted() {
        completedAt = System.currentTimeMillis()
    }

    /**
     * Also clears succeeded, so a failure after setSuccess holds until setSuccess is called again.
     */
    fun setError(code: Int, message: String?) {
        succeeded = false
        errorCode = code
        errorMessage = message
    }

    fun markPrepared() {
        preparedAt = System.currentTimeMillis()
    }

    fun setSuccess() {
        succeeded = true
        errorCode = null
        errorMessage = null
    }

    fun markReady() {
        readyAt = System.currentTimeMillis()
    }

    fun markInteractive() {
        interactiveAt = System.currentTimeMillis()
    }

    fun markFirstFrame() {
        // Only the first call stamps the time; later frames leave the value unchanged.
        if (firstFrameAt == 0L) {
            firstFrameAt = System.currentTimeMillis()
        }
    }

    fun markShown() {
        shownAt = System.currentTimeMillis()
    }

    fun setPageUrl(url: String?) {
        pageUrl = url
    }

    companion object CREATOR : Parcelable.Creator<PlaybackTimings> {
        override fun createFromParcel(parcel: Parcel): PlaybackTimings {
            return PlaybackTimings(parcel)
        }

        override fun newArray(size: Int): Array<PlaybackTimings?> {
            return arrayOfNulls(size)
        }
    }

}
