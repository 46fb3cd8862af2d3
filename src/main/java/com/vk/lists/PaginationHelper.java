/*
 * An offset-based pager that owns the paging state (next offset, more-pages flag, loading and
 * failed flags) and hands each page request to its provider. The view calls onScrolled as rows
 * show, and past the preload threshold the helper asks for the next offset. request marks loading
 * and wraps the provider's Observable so that emissions and errors update the flags and post
 * onPageLoaded or showError to the view; the provider then subscribes to it. retry, from the error
 * footer, resumes where paging stopped.
 */
package com.vk.lists;

import io.reactivex.rxjava3.core.Observable;

/**
 * Offset paging of a list: the first page comes from {@link PagedDataProvider#reload}, the next ones from
 * {@link PagedDataProvider#loadPage} with the offset of the next item, as the list is scrolled to its end.
 * The provider subscribes to the request it is handed in {@link PagedDataProvider#onNewData} and then moves
 * the offset on ({@link #setTotalCount}, or {@link #setNextFrom} with {@link #setHasMore}).
 */
public class PaginationHelper {

    /**
     * Loads the pages of a list
     */
    public interface PagedDataProvider<T> {

        Observable<T> loadPage(int from, PaginationHelper paginationHelper);

        Observable<T> reload(PaginationHelper paginationHelper, boolean forceReload);

        void onNewData(Observable<T> request, boolean isRefresh, PaginationHelper paginationHelper);
    }

    public static Builder createWithOffset(PagedDataProvider<?> provider) {
        return new Builder(provider);
    }

    public static final class Builder {

        /**
         * Stored with an unchecked cast to Object, since the helper never reads the page values
         * itself.
         */
        private final PagedDataProvider<Object> provider;
        /**
         * Defaults: pages of 20 items, no preload and no delayed first load.
         */
        private int pageSize = 20;
        private int preloadCount = 0;
        private long reloadOnBindDelay = 0;

        @SuppressWarnings("unchecked")
        Builder(PagedDataProvider<?> provider) {
            this.provider = (PagedDataProvider<Object>) provider;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * How many items before the end of the list the next page is asked for.
         */
        public Builder setPreloadCount(int preloadCount) {
            this.preloadCount = preloadCount;
            return this;
        }

        /**
         * Delay in milliseconds between binding to a view and the first load.
         */
        public Builder setReloadOnBindDelay(long reloadOnBindDelay) {
            this.reloadOnBindDelay = reloadOnBindDelay;
            return this;
        }

        /**
         * Builds the helper, binds it to the view and loads the first page.
         */
        public PaginationHelper build(BasePaginatedView view) {
            final PaginationHelper helper = new PaginationHelper(this, view);
            // Binding before the first load means results never reach a view that lacks its
            // helper.
            view.bind(helper);
            // With a positive delay the first load is posted on the view after that many
            // milliseconds; otherwise it runs at once on the calling thread.
            if (reloadOnBindDelay > 0)
                view.postDelayed(helper::reload, reloadOnBindDelay);
            else
                helper.reload();
            return helper;
        }
    }

    private final PagedDataProvider<Object> provider;
    private final BasePaginatedView view;
    private final int pageSize;
    private final int preloadCount;

    /**
     * Volatile because the request callbacks may run on the provider's thread while onScrolled
     * runs on the main thread.
     */
    private volatile int nextFrom = 0;
    private volatile boolean hasMore = true;
    private volatile boolean loading = false;
    private volatile boolean failed = false;

    private PaginationHelper(Builder builder, BasePaginatedView view) {
        this.provider = builder.provider;
        this.pageSize = builder.pageSize;
        this.preloadCount = builder.preloadCount;
        this.view = view;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Offset of the next page
     */
    public int getNextFrom() {
        return nextFrom;
    }

    public void setNextFrom(int nextFrom) {
        this.nextFrom = nextFrom;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Called by the provider once a page came in: the offset moves on by one page, and no further page is
     * asked for once it reaches the total.
     */
    public void setTotalCount(int totalCount) {
        // Moves on by a full pageSize, whatever the page held. For example, with pageSize 20 and a
        // total of 45, nextFrom becomes 20, 40 and 60 after pages one to three, and hasMore is
        // true, true, then false.
        nextFrom += pageSize;
        hasMore = nextFrom < totalCount;
    }

    /**
     * Loads the list again from its start.
     */
    public void reload() {
        nextFrom = 0;
        hasMore = true;
        failed = false;
        // A reload always issues a request, even while another one is open.
        request(provider.reload(this, false), true);
    }

    void retry() {
        failed = false;
        // A nextFrom still at 0 means no page was ever counted in, so the first page is loaded
        // again; otherwise paging resumes at the stored offset.
        if (nextFrom == 0)
            reload();
        else
            loadNext();
    }

    /**
     * After a failed page nothing more is asked for on scrolling until "retry".
     */
    void onScrolled(int lastVisiblePosition, int itemCount) {
        // For example, with 50 items and preloadCount 5, the next page is asked for once position
        // 44 is visible. A negative position means no row is visible, and nothing loads.
        if (!failed && lastVisiblePosition >= 0 && lastVisiblePosition >= itemCount - 1 - preloadCount)
            loadNext();
    }

    private void loadNext() {
        // Stops a second request while one is open and stops paging past the end.
        if (loading || !hasMore)
            return;
        request(provider.loadPage(nextFrom, this), false);
    }

    private void request(Observable<Object> request, boolean isRefresh) {
        // Set before the provider subscribes and cleared only when the request emits or fails, so
        // a request the provider never subscribes to blocks all further pages.
        loading = true;
        final Observable<Object> tracked = request
                .doOnNext(page -> {
                    // doOnNext runs before the provider's own subscriber sees the page. Posting
                    // onPageLoaded moves the view work to the main thread and, when that
                    // subscriber runs there, lets it move the offset on before the view checks for
                    // the next page.
                    loading = false;
                    view.post(view::onPageLoaded);
                })
                .doOnError(error -> {
                    loading = false;
                    // Sets failed, which stops scroll-driven loading until retry or reload.
                    failed = true;
                    view.post(view::showError);
                });
        provider.onNewData(tracked, isRefresh, this);
    }
}
