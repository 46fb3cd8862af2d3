/*
 * An abstract RecyclerView adapter whose items live in an AuthSessionManager data source rather
 * than in the adapter. Each list operation, including the item count, is forwarded to that data
 * source, which is tied back to this adapter through its observer when the adapter is constructed.
 * The adapter also remembers which RecyclerView it is currently attached to.
 */
package com.vk.lists;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPaginatedAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements CaptchaAction<T>, ActionWrapper {

    protected final @NotNull AuthSessionManager<T> dataSource;
    protected @Nullable RecyclerView recyclerView;

    public AbstractPaginatedAdapter() {
        // With no data source given, the adapter starts with an empty in-memory ArrayDataSource.
        this(new ArrayDataSource<T>());
    }

    public AbstractPaginatedAdapter(@NotNull AuthSessionManager<T> dataSource) {
        // A null argument is replaced with a fresh ArrayDataSource, so dataSource is never null
        // after construction.
        if(dataSource == null)
            dataSource = new ArrayDataSource<T>();
        this.dataSource = dataSource;
        // The observer is set here so that changes made to the data source after construction are
        // linked to this adapter.
        dataSource.setObserver(AuthSessionManager.Observer.of(this));
    }

    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only the RecyclerView that is currently stored is cleared, so a detach from some other
        // RecyclerView keeps the existing reference.
        if(this.recyclerView == recyclerView)
            this.recyclerView = null;
    }

    @Override
    public @NotNull List<T> getItems() {
        return dataSource.getItems();
    }

    @Override
    public void addAll(List<T> items) {
        dataSource.addAll(items);
    }

    @Override
    public void clear() {
        dataSource.clear();
    }

    @Override
    public void setItems(List<? extends T> items) {
        dataSource.setItems(items);
    }

    @Override
    public void remove(T item) {
        dataSource.remove(item);
    }

    @Override
    public int indexOf(T item) {
        return dataSource.indexOf(item);
    }

    @Override
    public void add(int index, T item) {
        dataSource.add(index, item);
    }

    @Override
    public T get(int index) {
        return dataSource.get(index);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the data source, so it can never drift from the stored
        // items.
        return dataSource.size();
    }
}
