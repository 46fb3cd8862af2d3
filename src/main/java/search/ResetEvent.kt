package search

/**
 * Posted on the RxBus when the user starts scrolling the result list: the search input gives up
 * its keyboard.
 */
class ResetEvent
