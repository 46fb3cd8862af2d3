/*
 * Keeps the items of an AuthSessionManager in a plain ArrayList and wraps every mutation in the
 * base class's before and after hooks. The hooks are called with the index and count that the
 * change affects. Bulk replacement and clearing use the generic change hooks, while single and
 * ranged edits use the insert and remove hooks.
 */
package com.vk.lists;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;

/**
 * An example implementation of AuthSessionManager as an ArrayList.
 * @see AuthSessionManager
 * @see AuthSessionManager.Observer
 */
public class ArrayDataSource<T> extends AuthSessionManager<T> {
    /**
     * A named ArrayList subclass with no added behaviour.
     */
    public static final class ItemList<T> extends ArrayList<T> {
    }

    /**
     * This list is public and is also returned by getItems, so editing it directly skips every
     * before and after hook.
     */
    public final ItemList<T> items = new ItemList<>();

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public void addAll(List<T> items) {
        // Appending is an insert at index size(): with 3 stored items, a list of 2 goes to
        // positions 3 and 4.
        insertAll(this.items.size(), items);
    }

    @Override
    public void clear() {
        onBeforeChange();
        items.clear();
        onAfterChange();
    }

    @Override
    public void remove(T item) {
        removeMatching(ItemPredicates.INSTANCE.equalTo(item));
    }

    @Override
    public int indexOf(T item) {
        // Equality is checked with the stored element's equals. The first matching index is
        // returned, and -1 is returned when nothing matches.
        for(int index = 0; index < items.size(); ++index) {
            if(items.get(index).equals(item)) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public void add(int index, T item) {
        // The before hook runs first, then the list edit, then the after hook, and all three use
        // the same index.
        onBeforeInsert(index);
        items.add(index, item);
        onAfterInsert(index);
    }

    @Override
    public T get(int index) {
        // Indexes outside the range 0 to size()-1 give null instead of throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void insertAll(int index, List<T> items) {
        // The index must be between 0 and size(). Otherwise ArrayList.addAll throws after
        // onBeforeInsertAll has already run.
        onBeforeInsertAll(index, items.size());
        this.items.addAll(index, items);
        onAfterInsertAll(index, items.size());
    }

    public void removeMatching(@NotNull Function1<? super T, Boolean> predicate) {
        // Only the first item accepted by the predicate is removed. When nothing matches, no hooks
        // are called.
        int index = ItemPredicates.INSTANCE.indexOfFirst(items, predicate);
        if(index >= 0) {
            onBeforeRemove(index);
            items.remove(index);
            onAfterRemove(index);
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void setItems(List<? extends T> items) {
        onBeforeChange();
        this.items.clear();
        // A null list leaves the data source empty but still fires both change hooks.
        if(items != null)
            this.items.addAll(items);
        onAfterChange();
    }
}
