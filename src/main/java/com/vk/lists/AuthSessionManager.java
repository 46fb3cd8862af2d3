/*
 * An abstract list data set, implementing CaptchaAction, that reports its changes to one optional
 * Observer. Each change is bracketed by two hooks. The before hook, empty here, lets subclasses
 * act first. The after hook tells the observer, so subclasses must call it only once their items
 * have really changed. Observer.of turns those reports into RecyclerView adapter notifications.
 */
package com.vk.lists;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base list data set: subclasses hold the items and bracket each change with the before/after calls, which
 * report the change to the {@link Observer}.
 */
public abstract class AuthSessionManager<T> implements CaptchaAction<T> {

    /**
     * Hears of the changes of a data set.
     */
    public interface Observer {

        void onChanged();

        void onInserted(int index, int count);

        void onRemoved(int index, int count);

        /**
         * Reports each change to the adapter as the matching RecyclerView notification.
         */
        static Observer of(final RecyclerView.Adapter<?> adapter) {
            return new Observer() {

                @Override
                public void onChanged() {
                    // A whole-set change makes the adapter rebind every row.
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onInserted(int index, int count) {
                    // For example, onAfterInsertAll(5, 3) ends here as notifyItemRangeInserted(5,
                    // 3): rows 5 to 7 are new.
                    adapter.notifyItemRangeInserted(index, count);
                }

                @Override
                public void onRemoved(int index, int count) {
                    adapter.notifyItemRangeRemoved(index, count);
                }
            };
        }
    }

    /**
     * Only one observer at a time: setObserver replaces it, and null silences every report.
     */
    private Observer observer;

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public abstract int size();

    protected void onBeforeChange() {
    }

    protected void onAfterChange() {
        if (observer != null)
            observer.onChanged();
    }

    protected void onBeforeInsert(int index) {
    }

    protected void onAfterInsert(int index) {
        // Single inserts and removals always report a count of 1.
        if (observer != null)
            observer.onInserted(index, 1);
    }

    protected void onBeforeInsertAll(int index, int count) {
    }

    protected void onAfterInsertAll(int index, int count) {
        if (observer != null)
            observer.onInserted(index, count);
    }

    protected void onBeforeRemove(int index) {
    }

    protected void onAfterRemove(int index) {
        if (observer != null)
            observer.onRemoved(index, 1);
    }
}
