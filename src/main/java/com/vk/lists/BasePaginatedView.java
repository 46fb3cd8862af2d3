/*
 * An abstract list container that PaginationHelper.Builder binds to a helper and then drives. The
 * helper posts showError or onPageLoaded to it as each request fails or emits. The layout is
 * chosen fluently with withLayout(strategy).build(), which calls the subclass's applyLayout.
 */
package com.vk.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Base of a list view driven by a {@link PaginationHelper}: the helper tells it to show the error footer or
 * to hide it, and it reports when the end of the list comes into view.
 */
public abstract class BasePaginatedView extends FrameLayout {

    /**
     * How the items are laid out
     */
    public enum LayoutInflationStrategy {
        LINEAR
    }

    /**
     * An inner class, so build reaches this view's applyLayout.
     */
    public final class LayoutBuilder {

        private final LayoutInflationStrategy strategy;

        LayoutBuilder(LayoutInflationStrategy strategy) {
            this.strategy = strategy;
        }

        public void build() {
            applyLayout(strategy);
        }
    }

    public BasePaginatedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutBuilder withLayout(LayoutInflationStrategy strategy) {
        return new LayoutBuilder(strategy);
    }

    protected abstract void applyLayout(LayoutInflationStrategy strategy);

    /**
     * Called by the builder before the first load, so the view already holds its helper when
     * results arrive.
     */
    protected abstract void bind(PaginationHelper helper);

    protected abstract void showError();

    /**
     * A page came in: the error footer goes (an empty list shows its placeholder), and the next page is asked for if the end is already in view.
     */
    protected abstract void onPageLoaded();
}
