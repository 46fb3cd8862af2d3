package api

/** @name EmptyApi3 */
@Suppress("EmptyClassBlock")
interface EmptyApi3
