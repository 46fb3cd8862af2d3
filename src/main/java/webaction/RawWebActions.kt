/*
 * Wraps server actions that the client only carries around. Each one keeps its "action" JSON as a
 * single string and writes it to a Parcel2 and reads it back as that one string. A shared creator
 * helper builds each class's CREATOR.
 */
package webaction

import org.json.JSONObject
import serialize.Parcel2

/**
 * Actions of the types the client has no behaviour for (ActionType.isSupported is false): each
 * keeps the "action" object as the server sent it.
 */
abstract class RawWebAction(val json: String) : WebAction() {
    /**
     * The whole state is this one string, so every CREATOR below reads exactly one string back.
     */
    override fun writeToParcel(s: Parcel2) {
        s.writeString(json)
    }
}

/** A "situational_theme" action; it has no action object. */
class TitledView : WebAction() {
    /**
     * Nothing is written, so the CREATOR reads nothing and builds a fresh instance.
     */
    override fun writeToParcel(s: Parcel2) {}

    companion object {
        @JvmField
        val CREATOR = creator { TitledView() }
    }
}

/** A "text" action. */
class SplashScreen(json: String) : RawWebAction(json) {
    companion object {
        @JvmField
        val CREATOR = creator { SplashScreen(it.readString()!!) }
        /**
         * toString() stores the entire received object as its JSON text.
         */
        fun fromJson(json: JSONObject) = SplashScreen(json.toString())
    }
}

/** A "geo" action. */
class NewFlowAction(json: String) : RawWebAction(json) {
    companion object {
        @JvmField
        val CREATOR = creator { NewFlowAction(it.readString()!!) }
        fun fromJson(json: JSONObject) = NewFlowAction(json.toString())
    }
}

/** A "time" action. */
class CatalogBanner(json: String) : RawWebAction(json) {
    companion object {
        @JvmField
        val CREATOR = creator { CatalogBanner(it.readString()!!) }
        fun fromJson(json: JSONObject) = CatalogBanner(json.toString())
    }
}

/** A "question" action. */
class QuestionAction(json: String) : RawWebAction(json) {
    companion object {
        @JvmField
        val CREATOR = creator { QuestionAction(it.readString()!!) }
        fun fromJson(json: JSONObject) = QuestionAction(json.toString())
    }
}

/** An "emoji" action. */
class IdentityPresenter(json: String) : RawWebAction(json) {
    companion object {
        @JvmField
        val CREATOR = creator { IdentityPresenter(it.readString()!!) }
        fun fromJson(json: JSONObject) = IdentityPresenter(json.toString())
    }
}

/** A "sticker" action. */
class RetryViewImpl(json: String) : RawWebAction(json) {
    companion object {
        @JvmField
        val CREATOR = creator { RetryViewImpl(it.readString()!!) }
        fun fromJson(json: JSONObject) = RetryViewImpl(json.toString())
    }
}

/**
 * T is reified so that arrayOfNulls can make an Array<T?> of the right element type. read is
 * crossinline because it is called from inside the object expression.
 */
private inline fun <reified T : WebAction> creator(crossinline read: (Parcel2) -> T) = object : Parcel2.ItemCreator<T> {
    override fun createFromParcel(s: Parcel2): Any = read(s)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
