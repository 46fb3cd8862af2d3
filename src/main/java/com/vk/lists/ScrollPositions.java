/*
 * Finds the first and last visible adapter positions from a RecyclerView's layout manager. A
 * layout manager that reports positions itself is asked first, then LinearLayoutManager and its
 * subclasses. The result is -1 when there is no layout manager or its type is not supported.
 */
package com.vk.lists;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollPositions {

    public static int findFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
        if (layout == null) {
            return -1;
        }

        // A FriendsUseApp layout manager reports its own first position.
        if (layout instanceof FriendsUseApp) {
            return ((FriendsUseApp) layout).getFirstPosition();
        } else if (layout.getClass() == LinearLayoutManager.class || layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public static int findLastVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
        if (layout == null) {
            return -1;
        }

        // A PositionProvider layout manager reports the last position itself.
        if (layout instanceof PositionProvider) {
            return ((PositionProvider) layout).getPosition();
        } else if (layout.getClass() == LinearLayoutManager.class || layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        return -1;
    }
}
