/*
 * Tracks a paging offset as a string, so that a null value can mark that there are no further
 * pages. requestNext advances the offset by the listener's page size. Every raw change keeps the
 * previous value in pendingValue and calls the listener's onChanged. commit then installs
 * pendingValue, or "0" when none is set, and calls onCommitted.
 */
package com.vk.lists;

import paging.PageListener;
import paging.PageListeners;

/**
 * Class for manipulation with page offset
 */
public class PageCounter {

    private volatile String value = "0";
    private volatile String pendingValue = null;
    private PageListener listener = PageListeners.DEFAULT;

    public synchronized int getValue() {
        // Both null and non-numeric raw values read as 0.
        String value = getRawValue();
        if (value == null)
            return 0;

        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
        }

        return 0;
    }

    public synchronized String getRawValue() {
        return value;
    }

    public int getPageSize() {
        return listener.getPageSize();
    }

    public synchronized void requestNext(int count) {
        // For example, with a value of 40 and a page size of 20: a count of 50 gives 60 ≥ 50, so
        // the value becomes null, while a count of 100 stores "60".
        if (getValue() + getPageSize() >= count) {
            setRawValue(null);
        } else {
            setValue(getValue() + getPageSize());
        }
    }

    public synchronized void commit() {
        // When no change has happened since the last commit, the value resets to "0".
        value = pendingValue != null ? pendingValue : "0";
        pendingValue = null;
        listener.onCommitted();
    }

    public synchronized void setValue(int value) {
        setRawValue(String.valueOf(value));
    }

    public synchronized void setRawValue(String rawValue) {
        // The value being replaced is kept as pendingValue before the new value is stored.
        pendingValue = value;
        value = rawValue;
        listener.onChanged();
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }
}
