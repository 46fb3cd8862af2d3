/*
 * Pairs a tracking element name with a string value and writes both through Parcel2. The name
 * travels as its enum ordinal, so reading back depends on TrackingElementName keeping its constant
 * order.
 */
package auth.flow2

import app.tracking.TrackingElementName
import serialize.Parcel2

data class RegistrationTrackingElement(val name: TrackingElementName, val value: String) :
    Parcel2.BaseItem() {
    override fun writeToParcel(s: Parcel2) {
        s.apply {
            writeInt(name.ordinal)
            writeString(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<RegistrationTrackingElement> {

            // Fields are read in write order, ordinal first and then the string. An ordinal
            // outside values() throws, and a null string fails the !! check.
            override fun createFromParcel(s: Parcel2) = RegistrationTrackingElement(
                TrackingElementName.values()[s.readInt()],
                s.readString()!!,
            )

            override fun newArray(size: Int): Array<RegistrationTrackingElement?> = arrayOfNulls(size)
        }
    }
}
