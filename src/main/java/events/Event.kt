package events

/**
 * An event that the statistics pipeline filters, serializes and sends.
 */
interface Event
