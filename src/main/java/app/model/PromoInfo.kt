package app.model

/**
 * A promotion the host shows.
 */
class PromoInfo
