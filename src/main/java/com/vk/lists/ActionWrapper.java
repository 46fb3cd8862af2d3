/*
 * Lets the paginated list wrapper empty the adapter it wraps.
 */
package com.vk.lists;

/**
 * An adapter whose items can be cleared, as {@link PaginatedRecycleAdapter} needs of the adapter it wraps.
 */
public interface ActionWrapper {

    void clear();
}
