/*
 * Abstract Parcel2 item base for stickers, holding a private transform and clickable flag.
 */
package app.drabeno

import serialize.Parcel2

abstract class Sticker(
        private val transform: TitledView,
        private val clickable: Boolean
) : Parcel2.BaseItem()
