package com.vk.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**
 * Base view creator for the view inside recycler view list view. In terms of list
 * should be respond for footer's view creation.
 */
public abstract class PlaceholderViewCreator {

    /**
     * Shared fallback that inflates li_view_placeholder without attaching it, letting RecyclerView
     * attach it later.
     */
    public static @NotNull PlaceholderViewCreator defaultCreator = new PlaceholderViewCreator() {

        @Override
        public View createView(final Context context, final ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.li_view_placeholder, viewGroup, false);
        }
    };

    /**
     * Base method for creating the view holder for the viewPool recycler view
     *
     * @param context current context
     * @param root    possible parent of the view holder
     * @return alwayas successfully created {@link RecyclerView.ViewHolder} object
     */
    @NotNull
    public RecyclerView.ViewHolder createViewHolder(@NotNull final Context context, @NotNull final ViewGroup root) {
        // Subclasses can change sizing by overriding createLayoutParams instead of the holder.
        return new PlaceholderViewHolder(createView(context, root), createLayoutParams());
    }


    /**
     * View type of the placeholder footer inside the adapter
     *
     * @return integer, SHOULD be unique inside adapter
     */
    public int getViewType() {
        // PaginatedRecycleAdapter compares against this exact number when creating and recycling
        // holders, so overriding it needs matching changes there.
        return 2147483597;
    }

    /**
     * Actual view creation method, should be implemented be children
     *
     * @param context   current context
     * @param viewGroup possible parent of the view holder
     * @return {@link View} object
     */
    @UiThread
    protected abstract View createView(final Context context, final ViewGroup viewGroup);

    /**
     * Creates actual params for the view holder.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Default is full width and wrap-content height.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Holder for the view holder's views
     */
    protected final static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Creates view holder, set layout params to it
         *
         * @param view view for the holder
         */
        PlaceholderViewHolder(@NotNull final View view, ViewGroup.LayoutParams params) {
            super(view);
            view.setLayoutParams(params);
        }
    }
}
