/*
 * Carries a partial token and its extend hash between screens through Parcel2, written and read
 * back in the same order: token first, then hash.
 */
package app.auth.token

import serialize.Parcel2

internal class AskPasswordPartialToken(val partialToken: String, val extendHash: String) :
    TokenData() {

    override fun writeTo(dest: Parcel2) {
        dest.writeString(partialToken)
        dest.writeString(extendHash)
    }

    companion object {
        @JvmField val CREATOR = object : Parcel2.ItemCreator<AskPasswordPartialToken> {
            // A null string in either slot throws on read.
            override fun createFromParcel(source: Parcel2) =
                AskPasswordPartialToken(source.readString()!!, source.readString()!!)

            override fun newArray(size: Int): Array<AskPasswordPartialToken?> = arrayOfNulls(size)
        }
    }
}
