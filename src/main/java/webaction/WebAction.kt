/*
 * Common base for web actions that serialize through Parcel2.
 */
package webaction

import serialize.Parcel2

abstract class WebAction : Parcel2.BaseItem()
