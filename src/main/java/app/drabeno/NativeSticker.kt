/*
 * A sticker built from a parsed action, a placement and a clickable flag. It writes these to
 * Parcel2 and reads them back in the same order, and it can also be parsed from JSON.
 */
package app.drabeno

import org.json.JSONException
import org.json.JSONObject
import serialize.Parcel2
import webaction.WebAction
import webaction.WebActionParser

/**
 * A sticker that the story editor draws itself from an action (mention, hashtag, link...).
 */
class NativeSticker(
        private val action: WebAction,
        private val transform: TitledView,
        private val clickable: Boolean
) : Sticker(transform, clickable) {

    /**
     * Reads in the order writeToParcel writes: action, placement, flag. A null item fails the
     * non-null assertion.
     */
    constructor(s: Parcel2) : this(
            s.readItem<WebAction>(WebAction::class.java.classLoader)!!,
            s.readItem<TitledView>(TitledView::class.java.classLoader)!!,
            s.readBoolean()
    )

    override fun writeToParcel(s: Parcel2) {
        s.writeItem(action)
        s.writeItem(transform)
        s.writeBoolean(clickable)
    }

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<NativeSticker> = object : Parcel2.ItemCreator<NativeSticker> {
            override fun create(s: Parcel2) = NativeSticker(s)

            override fun newArray(size: Int) = arrayOfNulls<NativeSticker>(size)
        }

        /**
         * The action is parsed from the whole object, not a nested one. A missing transform gives
         * a zero placement, and a missing clickable gives false.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject) = NativeSticker(
                WebActionParser.parse(json),
                TitledView.fromJson(json.optJSONObject("transform")),
                json.optBoolean("clickable")
        )
    }
}
