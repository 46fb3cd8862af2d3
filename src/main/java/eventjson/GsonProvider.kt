/*
 * Holds one Gson, built once when the companion instance is created, with WidgetsKitAction's
 * deserializer registered.
 */
package eventjson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import evratro.action.WidgetsKitAction

/**
 * The Gson that statistics and widget payloads go through, with the widget action deserializer
 * registered.
 */
class GsonProvider private constructor() {

    /**
     * registerTypeAdapter matches WidgetsKitAction itself, not its subclasses.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(WidgetsKitAction::class.java, WidgetsKitAction.ActionDeserializer())
        .create()

    fun gson(): Gson = gson

    companion object {
        val instance = GsonProvider()
    }
}
