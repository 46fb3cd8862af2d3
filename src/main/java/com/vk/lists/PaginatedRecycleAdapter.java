/*
 * Wraps a data adapter and adds at most one footer row after its items. The footer can be an empty
 * placeholder, a retry/error row, or a title row. The inner adapter's change notifications are
 * passed on unchanged, because data rows keep the same positions with or without a footer. The
 * show and hide methods switch footerState and report the footer row at position getDataCount() as
 * inserted, changed or removed. Creating, binding and the lifecycle callbacks are routed either to
 * the footer creators or to the inner adapter, depending on the view type or position.
 */
package com.vk.lists;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * T must be both a RecyclerView adapter and an ActionWrapper, so that clear() can be called on it
 * directly.
 */
public class PaginatedRecycleAdapter<T extends RecyclerView.Adapter & ActionWrapper> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final T adapter;
    private final RetryViewCreator errorFooterCreator;
    private final PlaceholderViewCreator emptyFooterCreator;
    private final TitledViewCreator titleFooterCreator;

    private final RetryListener retryListener;

    /**
     * Holds one of the Footer constants. Every state except NONE adds exactly one row at the end
     * of the list.
     */
    private int footerState = Footer.NONE;
    private boolean footerSuppressed = false;

    public PaginatedRecycleAdapter(
            T adapter,
            RetryViewCreator errorFooterCreator,
            PlaceholderViewCreator emptyFooterCreator,
            TitledViewCreator titleFooterCreator,
            @Nullable RetryListener retryListener
    ) {
        // Inner positions are passed through unshifted because the only extra row is placed after
        // all data rows.
        final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A single notify call can only describe moving one item, so moves of several
                // items fall back to a full refresh.
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        };
        this.retryListener = retryListener;
        this.adapter = adapter;
        // The inner adapter's stable-id setting is copied here in the constructor, before any
        // observer is registered on this adapter. getItemId returns -1 for the footer.
        super.setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(adapterDataObserver);
        this.errorFooterCreator = errorFooterCreator;
        this.emptyFooterCreator = emptyFooterCreator;
        this.titleFooterCreator = titleFooterCreator;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    private void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The two-argument onBindViewHolder passes null, which is treated the same as an empty
        // payload list.
        final boolean payloadsEmpty = payloads == null || payloads.isEmpty();

        final boolean isFooterPosition = isFooterPosition(position);

        if (!isFooterPosition) {
            if (payloadsEmpty)
                adapter.onBindViewHolder(holder, position);
            else
                adapter.onBindViewHolder(holder, position, payloads);
        } else {
            final int type = getItemViewType(position);

            // The retry listener is set again on every bind, because a recycled retry holder may
            // have been created with a different listener.
            if (holder instanceof RetryViewCreator.RetryViewHolder) {
                ((RetryViewCreator.RetryViewHolder) holder).setRetryListener(this.retryListener);
            }

            // title footer view type
            if (type == 2147483595 && !footerSuppressed) {
                // The title footer is also given to the inner adapter for binding. Any failure is
                // logged and ignored, so the footer row still shows.
                try {
                    if (payloadsEmpty) {
                        adapter.onBindViewHolder(holder, position);
                    } else {
                        adapter.onBindViewHolder(holder, position, payloads);
                    }
                } catch (Throwable t) {
                    Log.w("PaginatedRecycleAdapter", "Unable to bind empty footer holder", t);
                }
            }
        }
    }

    // footer view types are handled by this adapter itself
    private boolean isDataViewType(@NonNull RecyclerView.ViewHolder holder) {
        final int type = holder.getItemViewType();
        // Holders with any of these five footer view types are handled here. All other holders
        // belong to the inner adapter.
        return type != 2147483597 &&
                type != 2147483593 &&
                type != 2147483596 &&
                type != 2147483594 &&
                type != 2147483595;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(holder, position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        bindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // The types 2147483597 and 2147483594 go to the empty creator, 2147483595 to the title
        // creator, and 2147483596 and 2147483593 to the error creator. Any other type goes to the
        // inner adapter, including a type returned by a creator's overridden getViewType that is
        // not one of these values.
        if(viewType != 2147483597 && viewType != 2147483594) {
            if(viewType == 2147483595) {
                return titleFooterCreator.createViewHolder(parent.getContext(), parent);
            } else if(viewType != 2147483596 && viewType != 2147483593) {
                return this.adapter.onCreateViewHolder(parent, viewType);
            } else {
                return errorFooterCreator.createViewHolder(parent.getContext(), parent,retryListener);
            }
        } else {
            return emptyFooterCreator.createViewHolder(parent.getContext(), parent);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Footer holders were not created by the inner adapter, so they use the default recycling
        // answer instead.
        return isDataViewType(holder) ? adapter.onFailedToRecycleView(holder) : super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Window attach events for footer holders are not passed to the inner adapter.
        if (isDataViewType(holder))
            adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (isDataViewType(holder))
            adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Footer holders get the base recycling behaviour, and only data holders are passed to the
        // inner adapter.
        if (isDataViewType(holder))
            adapter.onViewRecycled(holder);
        else
            super.onViewRecycled(holder);
    }

    /**
     * Отображает footer с заголовком
     */
    public void showTitleFooter() {
        // Nothing happens if the title footer is already shown or if there is no title creator.
        if (footerState == Footer.TITLE_FOOTER || titleFooterCreator == null)
            return;

        final boolean hadFooter = hasFooter();
        this.footerState = Footer.TITLE_FOOTER;

        if (hadFooter) {
            // If a footer already exists it stays at the same row and is only redrawn. For
            // example, with 5 data items the footer at row 5 is reported as changed, and otherwise
            // row 5 is reported as inserted.
            notifyItemChanged(getDataCount());
        } else {
            notifyItemInserted(getDataCount());
        }
    }

    /**
     * Отображает кнопку "повторить запрос"
     */
    @UiThread
    public void showErrorFooter() {
        // Nothing happens if the error footer is already shown or if there is no error creator.
        if (footerState == Footer.ERROR_FOOTER || errorFooterCreator == null)
            return;

        final boolean hadFooter = hasFooter();
        this.footerState = Footer.ERROR_FOOTER;

        if (hadFooter) {
            notifyItemChanged(getDataCount());
        } else {
            notifyItemInserted(getDataCount());
        }
    }


    /**
     * Shows the empty view placeholder
     */
    @UiThread
    public void showEmptyFooter() {
        // Nothing happens if the empty footer is already shown or if there is no empty-placeholder
        // creator.
        if (footerState == Footer.EMPTY_FOOTER || emptyFooterCreator == null)
            return;

        final boolean hadFooter = hasFooter();
        this.footerState = Footer.EMPTY_FOOTER;

        if (hadFooter) {
            notifyItemChanged(getDataCount());
        } else {
            notifyItemInserted(getDataCount());
        }
    }


    /**
     * Возвращает количество элементов данных без footer-а
     */
    public int getDataCount() {
        // This is the inner adapter's count, which is also the index of the footer row whenever a
        // footer is shown.
        return adapter.getItemCount();
    }

    /**
     * Скрывает footer
     */
    public void hideFooter() {
        if (footerState == Footer.NONE)
            return;

        this.footerState = Footer.NONE;
        // With 5 data items, the footer at row 5 is reported as removed and the count drops from 6
        // to 5.
        notifyItemRemoved(getDataCount());
    }

    /**
     * Checks that footer is on the specified position
     *
     * @return true on last footer position
     */
    public boolean isFooterPosition(int position) {
        // The footer is always the last row, so with 5 data items and a footer only position 5
        // matches.
        return hasFooter() && position == (hasFooter() ? getItemCount() - 1 : -1);
    }

    /**
     * Is show the footer at this moment
     *
     * @return true if footer showing
     */
    public boolean hasFooter() {
        return footerState == Footer.ERROR_FOOTER
                || footerState == Footer.EMPTY_FOOTER
                || footerState == Footer.TITLE_FOOTER;
    }


    @Override
    public int getItemCount() {
        // One extra row is added for the footer when footerState is not NONE.
        return hasFooter() ? adapter.getItemCount() + 1 : adapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        // The footer row gets -1 as its id, so it never shares an id with the inner adapter's
        // rows.
        return isFooterPosition(position) ? -1 : adapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer's type comes from the creator that matches footerState. The title footer
        // always uses its fixed type.
        if (isFooterPosition(position))
            return footerState == Footer.EMPTY_FOOTER ?
                    emptyFooterCreator.getViewType() :
                    footerState == Footer.TITLE_FOOTER ?
                            2147483595 :
                            errorFooterCreator.getViewType();

        return adapter.getItemViewType(position);
    }

    public void clear() {
        adapter.clear();
    }

    /**
     * Класс;содержащий константы для состояний отображения footer-а
     */
    private static final class Footer {

        /**
         * This holds constants only and is never instantiated.
         */
        private Footer() {
            /* empty */
        }

        /**
         * Нет footer-а
         */
        private final static int NONE = 0;


        /**
         * Показывает пустой footer в самом конце списка
         */
        private final static int EMPTY_FOOTER = 1;

        /**
         * Показывает кнопоку "повторить запрос"
         */
        private final static int ERROR_FOOTER = 2;
        /**
         * Показывает footer с заголовком
         */
        private final static int TITLE_FOOTER = 3;
    }
}
