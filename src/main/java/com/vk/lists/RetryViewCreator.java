package com.vk.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

/**
 * Base view creator for the view inside recycler view list view. In the list should be used for the
 * error or retry view creation
 */
public abstract class RetryViewCreator {

    /**
     * Shared fallback, replaceable at runtime because the field is not final; it builds a
     * RetryViewImpl.
     */
    public static @NotNull
    RetryViewCreator defaultCreator = new RetryViewCreator() {

        @Override
        public IdentityState createView(final Context context, final ViewGroup viewGroup) {
            return new RetryViewImpl(context);
        }
    };


    /**
     * Абстрактный класс ViewHolder для кнопки "повторить запрос"
     */
    public static abstract class RetryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Конструктор ViewHolder-а
         *
         * @param view        вью для конкретной реализации ViewHolder-а
         * @param listener    листенер на нажатие на кнопку "повторить"
         */
        public RetryViewHolder(@NonNull View view, final RetryListener listener) {
            super(view);
            setRetryListener(listener);
        }

        /**
         * Casts itemView to IdentityState, so every view passed in must implement it or this
         * throws ClassCastException.
         */
        public void setRetryListener(final RetryListener listener) {
            ((IdentityState) itemView).setRetryClickListener(listener);
        }
    }


    public @NotNull
    RecyclerView.ViewHolder createViewHolder(
            @NonNull final Context context,
            @NonNull final ViewGroup root,
            final RetryListener listener
    ) {
        // createView returns an IdentityState that is passed as the holder's View, so
        // implementations must also be View subclasses.
        return new RetryErrorViewHolder(createView(context, root),listener);
    }

    @UiThread
    public abstract IdentityState createView(final Context context, final ViewGroup viewGroup);

    public int getViewType() {
        // Must stay distinct from other footer types and data view types, since
        // PaginatedRecycleAdapter routes holders by this number.
        return 2147483596;
    }

    private static final class RetryErrorViewHolder extends RetryViewHolder {

        RetryErrorViewHolder(@NotNull final View view, final RetryListener listener) {
            super(view, listener);
            // Layout params are set after the listener so the footer fills the list width whatever
            // createView produced.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }


}
