/*
 * Offers a fixed listener for callers that need no paging hooks; DEFAULT keeps no state, so one
 * instance serves every user.
 */
package paging;

/**
 * Ready-made {@link PageListener}s.
 */
public final class PageListeners {

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private PageListeners() {
    }

    /**
     * Pages of 20 items; changes and commits are ignored.
     */
    public static final PageListener DEFAULT = new PageListener() {

        @Override
        public int getPageSize() {
            return 20;
        }

        @Override
        public void onChanged() {
        }

        @Override
        public void onCommitted() {
        }
    };
}
