/*
 * Maps each kind of feedback to a waveform and plays it once. Amplitudes apply from Android O
 * onward; earlier versions use the timings only.
 */
package app.apps

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/** Haptic feedback of the mini-app bridge: one short vibration pattern per kind of feedback. */
class VibrationUtils {

    /**
     * Timings are milliseconds per segment, and each amplitude (0 to 255) belongs to the segment
     * at the same index, so both arrays must be the same length. For example, NOTIFICATION_SUCCESS
     * plays 30 ms at 120, pauses 60 ms, then plays 30 ms at 200.
     */
    enum class VibrationPattern(val timings: LongArray, val amplitudes: IntArray) {
        IMPACT_LIGHT(longArrayOf(0, 20), intArrayOf(0, 60)),
        IMPACT_MEDIUM(longArrayOf(0, 30), intArrayOf(0, 140)),
        IMPACT_HEAVY(longArrayOf(0, 40), intArrayOf(0, 255)),
        NOTIFICATION_SUCCESS(longArrayOf(0, 30, 60, 30), intArrayOf(0, 120, 0, 200)),
        NOTIFICATION_WARNING(longArrayOf(0, 40, 80, 30), intArrayOf(0, 200, 0, 120)),
        NOTIFICATION_ERROR(longArrayOf(0, 40, 50, 40, 50, 40), intArrayOf(0, 200, 0, 200, 0, 255)),
        SELECTION_CHANGED(longArrayOf(0, 10), intArrayOf(0, 40))
    }

    /** False when the device cannot vibrate. */
    fun vibrate(context: Context, pattern: VibrationPattern): Boolean {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return false
        if (!vibrator.hasVibrator()) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // -1 means the waveform plays once and does not repeat.
            vibrator.vibrate(VibrationEffect.createWaveform(pattern.timings, pattern.amplitudes, -1))
        } else {
            // Before O the timings alternate between off and on, and amplitudes are ignored, so
            // every pulse runs at the device's default strength.
            @Suppress("DEPRECATION")
            vibrator.vibrate(pattern.timings, -1)
        }
        return true
    }
}
