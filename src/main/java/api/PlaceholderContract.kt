package api

/** @name PlaceholderContract */
@Suppress("EmptyClassBlock")
interface PlaceholderContract
