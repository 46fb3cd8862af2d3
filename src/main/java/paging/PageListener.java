/*
 * Declares how a pager learns its page size and signals changes; neither signal carries a value.
 */
package paging;

/**
 * Listener of a {@link com.vk.lists.PageCounter}: gives the page size and hears of offset changes.
 */
public interface PageListener {

    int getPageSize();

    void onChanged();

    void onCommitted();
}
