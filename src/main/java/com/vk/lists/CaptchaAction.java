/*
 * A generic list contract to read, replace, add at an index, remove and look up items; the list
 * data sets implement it.
 */
package com.vk.lists;

import java.util.List;

/**
 * Read and write access to a list of items.
 */
public interface CaptchaAction<T> {

    List<T> getItems();

    void addAll(List<T> items);

    void clear();

    void setItems(List<? extends T> items);

    void remove(T item);

    int indexOf(T item);

    void add(int index, T item);

    T get(int index);
}
