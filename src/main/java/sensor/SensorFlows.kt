/*
 * Turns Android sensor callbacks into RxJava streams. A listener registered on subscribe maps each
 * matching SensorEvent to a value and pushes it through the emitter, and disposing the
 * subscription unregisters it. The three-axis streams use a mapper that takes the first three
 * event values. The orientation stream combines accelerometer and magnetometer readings into
 * angles. Every stream is sampled at the requested period in microseconds, so subscribers see at
 * most the newest value per period.
 */
package sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import java.util.concurrent.TimeUnit

private fun <D : Any> sensorEventFlow(context: Context, sensorType: Int, delayUs: Int, mapper: (SensorEvent) -> D?): Flowable<D> {
    // Without a SensorManager the stream completes at once with no items, and hasSensor returns
    // false in the same case.
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        ?: return Flowable.empty()
    // MISSING does no buffering or dropping at the source; sample then forwards only the newest
    // item of each delayUs window, e.g. delayUs 20000 gives at most one item every 20 ms.
    return Flowable.create(
        { emitter -> registerSensorListener(sensorManager, sensorType, delayUs, mapper, emitter) },
        BackpressureStrategy.MISSING
    ).sample(delayUs.toLong(), TimeUnit.MICROSECONDS)
}

private fun vector3Flow(context: Context, delay: Int, sensorType: Int, factory: (Float, Float, Float) -> Vector3D): Flowable<Vector3D> = sensorEventFlow(context, sensorType, delay) { event ->
    val values = event.values
    // Returning null drops the event, because the listener emits only non-null mapper results.
    if (values != null && values.size >= 3) factory(values[0], values[1], values[2]) else null
}

/**
 * Writes into the caller's arrays, so one pair of buffers is reused for every reading; the three
 * results are azimuth, pitch and roll in radians, as SensorManager.getOrientation defines them.
 */
private fun computeOrientation(rotationMatrix: FloatArray, orientationAngles: FloatArray, gravity: Vector3D?, geomagnetic: Vector3D?): Vector3D {
    SensorManager.getRotationMatrix(rotationMatrix, null, gravity!!.toArray(), geomagnetic!!.toArray())
    SensorManager.getOrientation(rotationMatrix, orientationAngles)
    return Vector3D(orientationAngles[0], orientationAngles[1], orientationAngles[2])
}

private fun <D : Any> registerSensorListener(sensorManager: SensorManager, sensorType: Int, delayUs: Int, mapper: (SensorEvent) -> D?, emitter: FlowableEmitter<D>) {
    val listener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
        override fun onSensorChanged(event: SensorEvent?) {
            // Events from other sensor types are ignored.
            event?.sensor?.takeIf { it.type == sensorType }?.let {
                mapper(event)?.let(emitter::onNext)
            }
        }
    }

    // Skips registration if the subscriber cancelled before this callback ran.
    if (!emitter.isCancelled) {
        sensorManager.registerListener(listener, sensorManager.getDefaultSensor(sensorType), delayUs)
    }

    // Unregister the listener once the stream is disposed
    emitter.setDisposable(Disposable.fromAction {
        unregisterSensorListener(sensorManager, listener)
    })
}

private fun unregisterSensorListener(sensorManager: SensorManager, sensorEventListener: SensorEventListener) {
    sensorManager.unregisterListener(sensorEventListener)
}

private fun hasSensor(context: Context, sensorType: Int): Boolean {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return false
    return sensorManager.getDefaultSensor(sensorType) != null
}

val Context.hasAccelerometer: Boolean
    get() = hasSensor(this, Sensor.TYPE_ACCELEROMETER)

val Context.hasGyroscope: Boolean
    get() = hasSensor(this, Sensor.TYPE_GYROSCOPE)

val Context.hasAccelerometerAndMagnetometer: Boolean
    get() = hasSensor(this, Sensor.TYPE_ACCELEROMETER) && hasSensor(this, Sensor.TYPE_MAGNETIC_FIELD)

fun Context.accelerometerFlow(delay: Int): Flowable<Vector3D> = vector3Flow(this, delay, Sensor.TYPE_ACCELEROMETER, ::Vector3D)

fun Context.gyroscopeFlow(delay: Int): Flowable<Vector3D> = vector3Flow(this, delay, Sensor.TYPE_GYROSCOPE, ::Vector3D)

fun Context.magnetometerFlow(delay: Int): Flowable<Vector3D> = vector3Flow(this, delay, Sensor.TYPE_MAGNETIC_FIELD, ::Vector3D)

fun Context.orientationFlow(delay: Int): Flowable<Vector3D> {
    // Allocated once per call and shared by every combination that the returned stream computes.
    val rotationMatrix = FloatArray(9)
    val orientationAngles = FloatArray(3)

    val combiner = BiFunction<Vector3D, Vector3D, Vector3D> { accelerometer, magnetometer ->
        computeOrientation(rotationMatrix, orientationAngles, accelerometer, magnetometer)
    }

    // combineLatest emits nothing until both streams have produced a value, then recomputes on
    // each new reading from either one, paired with the latest value of the other; the result is
    // sampled again at the same period.
    return Flowable.combineLatest(
        accelerometerFlow(delay),
        magnetometerFlow(delay),
        combiner
    ).sample(delay.toLong(), TimeUnit.MICROSECONDS)
}

/**
 * The sensor checks and streams in the (Context) and (Context, sampling period in us) forms that
 * the bridge's sensor subscribers take.
 */
object SensorFlows {
    fun hasAccelerometer(context: Context): Boolean = context.hasAccelerometer
    fun hasGyroscope(context: Context): Boolean = context.hasGyroscope
    fun hasAccelerometerAndMagnetometer(context: Context): Boolean = context.hasAccelerometerAndMagnetometer
    fun accelerometerFlow(context: Context, delay: Int): Observable<Vector3D> = context.accelerometerFlow(delay).toObservable()
    fun gyroscopeFlow(context: Context, delay: Int): Observable<Vector3D> = context.gyroscopeFlow(delay).toObservable()
    fun orientationFlow(context: Context, delay: Int): Observable<Vector3D> = context.orientationFlow(delay).toObservable()
}
