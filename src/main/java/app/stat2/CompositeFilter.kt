/*
 * Merges several EventFilter instances into one: acceptance and isAnyReady succeed if any child
 * succeeds, isAllReady only if every child is ready, and clear resets each child.
 */
package app.stat2

import events.Event

class CompositeFilter(
    private vararg val filters: EventFilter
) : EventFilter {
    
    override fun accepts(event: Event, allowUnknownTypes: Boolean): Boolean {
        // Stops at the first child that accepts; with no filters this returns false.
        return filters.any { filter -> filter.accepts(event, allowUnknownTypes) }
    }
    
    override fun isAllReady(): Boolean {
        // With no filters, all() returns true.
        return filters.all { filter -> filter.isAllReady() }
    }
    
    override fun isAnyReady(): Boolean {
        return filters.any { filter -> filter.isAnyReady() }
    }
    
    override fun clear() {
        filters.forEach { filter -> filter.clear() }
    }
}
