/*
 * Lists delivery channels, each paired with a lowercase string value.
 */
package app.verify

enum class DeliveryChannel(val value: String) {
    SMS("sms"),
    CALL("call"),
    CALL_UI("callui"),
    IVR("ivr"),
    APP("app")
}
