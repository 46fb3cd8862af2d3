package api

/** @name EmptyApiImpl */
@Suppress("EmptyClassBlock")
open class EmptyApiImpl : EmptyApi3
