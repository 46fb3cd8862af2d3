package com.vk.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**
 * Base view creator for the view inside recycler view list view. In terms of list
 * should be respond for footer's view creation.
 */
public abstract class TitledViewCreator {

    /**
     * Shared fallback, replaceable at runtime because the field is not final; it builds a
     * TitledView titled with StringIds.titleResId.
     */
    public static @NotNull TitledViewCreator defaultCreator = new TitledViewCreator() {

        @Override
        public View createView(@NonNull final Context context, @NonNull final ViewGroup root) {
            final TitledView titledView = new TitledView(context);
            titledView.setTitle(StringIds.titleResId);
            return titledView;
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
    public RecyclerView.ViewHolder createViewHolder(@NonNull final Context context, @NonNull final ViewGroup root) {
        // Every holder gets full-width, wrap-content layout params set by TitledViewHolder, so
        // createView need not set them.
        return new TitledViewHolder(createView(context, root));
    }

    /**
     * Actual view creation method, should be implemented be children
     *
     * @param context current context
     * @param root    possible parent of the view holder
     * @return {@link View} object
     */
    @UiThread
    protected abstract View createView(@NonNull final Context context, @NonNull final ViewGroup root);

    /**
     * Holder for the view holder's views
     */
    public final class TitledViewHolder extends RecyclerView.ViewHolder {

        /**
         * Creates view holder, set layout params to it
         *
         * @param view view for the holder
         */
        TitledViewHolder(@NotNull final View view) {
            super(view);
            // Replaces any params from createView so the footer spans the list width and sizes to
            // its content.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
