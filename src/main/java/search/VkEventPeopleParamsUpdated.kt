package search

import app.search.PeopleSearchParams

/**
 * Posted on the RxBus when the people search parameters change. A local-only update is not
 * followed by a query change, so the list reloads on it.
 */
class VkEventPeopleParamsUpdated(val peopleSearchParams: PeopleSearchParams, val isLocalOnly: Boolean)
