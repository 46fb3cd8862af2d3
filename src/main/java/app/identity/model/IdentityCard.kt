/*
 * Base class the card's entries extend, so the presenter and the screen can handle them through
 * one type. As a Parcel2.BaseItem, each entry also writes itself to a Parcel2.
 */
package app.identity.model

import serialize.Parcel2
import org.json.JSONObject

/**
 * One entry of the user's identity card (a phone, say): its id, label and type, the text shown
 * for it, and its JSON form.
 */
abstract class IdentityCard : Parcel2.BaseItem() {

    abstract fun getId(): Int

    abstract fun getLabel(): WebIdentityLabel

    abstract fun getType(): String

    abstract fun getDisplayNumber(): String

    abstract fun getLabelName(): String

    abstract fun toJson(): JSONObject
}
