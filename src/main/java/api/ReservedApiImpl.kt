package api

/** @name ReservedApiImpl */
@Suppress("EmptyClassBlock")
open class ReservedApiImpl : ReservedApi
