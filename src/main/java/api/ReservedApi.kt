package api

/** @name ReservedApi */
@Suppress("EmptyClassBlock")
interface ReservedApi
