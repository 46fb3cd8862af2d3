/*
 * A FrameLayout holding one full-size RecyclerView and a PaginatedRecycleAdapter that wraps the
 * caller's adapter. Once the helper's builder has bound it, it reacts to the pages and errors the
 * helper posts by switching the adapter's footer. After each row attaches or a page loads, it
 * posts a check that passes the last visible position and the data count to the helper's
 * onScrolled. The footer's retry goes back to the helper through the wrapper's callback.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView whose adapter is wrapped in a {@link PaginatedRecycleAdapter}; a row near the end coming into view asks
 * the bound {@link PaginationHelper} for the next page, and "retry" in the error footer repeats the request.
 */
public class RecyclerPaginatedView extends BasePaginatedView {

    private final RecyclerView recyclerView;
    private PaginatedRecycleAdapter<?> paginatedAdapter;
    private PaginationHelper helper;
    private RecyclerView.ItemDecoration itemDecoration;
    private boolean swipeRefreshEnabled;

    public RecyclerPaginatedView(Context context) {
        this(context, null);
    }

    public RecyclerPaginatedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each row that comes into view (by scrolling or by a page that leaves room) may be near the end;
        // the check runs after the layout, as a new page must not be added while the list lays out.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // When many rows attach at once, each posts a check; the helper's loading flag
                // keeps them to one request.
                recyclerView.post(() -> onRowsShown());
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public <T extends RecyclerView.Adapter & ActionWrapper> void setAdapter(T adapter) {
        // The caller's adapter must also be an ActionWrapper; the retry, placeholder and titled
        // rows use their default creators.
        paginatedAdapter = new PaginatedRecycleAdapter<>(
                adapter,
                RetryViewCreator.defaultCreator,
                PlaceholderViewCreator.defaultCreator,
                TitledViewCreator.defaultCreator,
                () -> {
                    // setAdapter may run before the builder binds a helper, so a retry before that
                    // does nothing.
                    if (helper != null)
                        helper.retry();
                });
        recyclerView.setAdapter(paginatedAdapter);
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        this.swipeRefreshEnabled = enabled;
    }

    /**
     * Replaces the decoration set before, if any.
     */
    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        // The old decoration is removed first so the two never draw together; passing null just
        // removes it.
        if (itemDecoration != null)
            recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = decoration;
        if (decoration != null)
            recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void applyLayout(LayoutInflationStrategy strategy) {
        // The strategy is ignored: LINEAR is the only one, and it becomes a vertical
        // LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void bind(PaginationHelper helper) {
        // Only stores the helper; the builder starts the first load.
        this.helper = helper;
    }

    @Override
    protected void showError() {
        // Does nothing before setAdapter.
        if (paginatedAdapter != null)
            paginatedAdapter.showErrorFooter();
    }

    @Override
    protected void onPageLoaded() {
        // A list left with no rows shows the empty placeholder.
        if (paginatedAdapter != null && paginatedAdapter.getDataCount() == 0)
            paginatedAdapter.showEmptyFooter();
        else if (paginatedAdapter != null)
            paginatedAdapter.hideFooter();
        // Checks again once the footer change is laid out, in case the page attached no new row
        // while the end is still in view.
        recyclerView.post(() -> onRowsShown());
    }

    private void onRowsShown() {
        // Before bind, nothing is checked.
        if (helper != null)
            helper.onScrolled(ScrollPositions.findLastVisiblePosition(recyclerView), getItemCount());
    }

    private int getItemCount() {
        // Uses the wrapper's data count, which is 0 before setAdapter.
        return paginatedAdapter != null ? paginatedAdapter.getDataCount() : 0;
    }
}
