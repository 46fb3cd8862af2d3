/*
 * Shows recommendations as a horizontal list nested inside one row of the outer action menu. The
 * outer holder owns a single inner adapter and pushes each bound item's list into it. The inner
 * holders show a shimmer while an entry is loading, and an image with text once it is a web app
 * recommendation. Every inner row forwards its bound entry to onRecommendationClick.
 */
package app.actionmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.core.view.TextViewEllipsizeEnd
import com.vk.superapp.ui.shimmer.ShimmerFrameLayout
import device.dp
import superapp.bridge.ServiceLocator
import app.ext.getThemeColor
import ext.setClickListener
import app.image.ImageLoader
import res.ColorIds
import res.LayoutIds
import res.ViewIds
import shimmer.Shimmer
import widget.RippleDrawables

internal class RecommendationsHolder(
    listener: ActionMenuListener,
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(LayoutIds.recommendationsItem, parent, false)) {

    /**
     * Created once per outer holder and reused on every bind.
     */
    private val adapter = RecommendationsAdapter(listener)

    init {
        itemView.findViewById<RecyclerView>(ViewIds.recommendationsList).apply {
            layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
            adapter = this@RecommendationsHolder.adapter
        }
        ServiceLocator.core()
    }

    fun bind(item: OnboardingItem.Recommendations) {
        // Compares the lists by equality, so rebinding with equal contents, for example the same
        // three entries again, skips the full refresh and leaves running shimmers and loaded
        // images untouched.
        if (item.data != adapter.items) {
            adapter.items = item.data
            adapter.notifyDataSetChanged()
        }
    }

    class RecommendationsAdapter(
        private val listener: ActionMenuListener,
    ) : RecyclerView.Adapter<RecommendationViewHolder>() {

        /**
         * The outer bind replaces this list wholesale, and callers must notify the adapter after
         * setting it.
         */
        var items: List<Recommendation> = emptyList()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecommendationViewHolder(listener, LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: RecommendationViewHolder, position: Int) {
            holder.bind(items[position])
        }
    }

    class RecommendationViewHolder(
        private val listener: ActionMenuListener,
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(LayoutIds.recommendationItem, parent, false)) {
        private val titleView: TextViewEllipsizeEnd = itemView.findViewById(ViewIds.title)
        private val shimmerView: ShimmerFrameLayout = itemView.findViewById(ViewIds.shimmer)

        private val placeholderView: VKPlaceholderView = itemView.findViewById(ViewIds.iconPlaceholder)
        private val imageRequest = ServiceLocator.imageViewFactory().create(placeholderView.context)
            .also { placeholderView.replaceWith(it.view) }

        /**
         * Kept for the click handler, and Loading entries are stored too, so a click on a
         * shimmering row is also forwarded.
         */
        private var recommendation: Recommendation? = null

        init {
            itemView.setClickListener {
                recommendation?.also(listener::onRecommendationClick)
            }
            // Uses base alpha 0 and highlight alpha 1 with theme colors, so the base is
            // transparent and only the highlight band shows.
            shimmerView.setShimmer(
                Shimmer.Builder()
                    .setBaseAlpha(0f)
                    .setBaseColor(shimmerView.context.getThemeColor(ColorIds.shimmerBase))
                    .setHighlightColor(shimmerView.context.getThemeColor(ColorIds.shimmerHighlight))
                    .setHighlightAlpha(1f)
                    .build()
            )
            itemView.background = RippleDrawables.createRipple(
                itemView.context,
                0,
                cornerRadius = 8f.dp,
            )
        }

        fun bind(recommendation: Recommendation) {
            this.recommendation = recommendation
            // Each branch sets the visibility of all three views, because a recycled holder may
            // still show the other state, while kinds matched by neither branch only update the
            // stored entry.
            when (recommendation) {
                is Recommendation.Loading -> {
                    shimmerView.visibility = View.VISIBLE
                    shimmerView.startShimmer()
                    shimmerView.invalidate()
                    titleView.visibility = View.GONE
                    placeholderView.visibility = View.GONE
                }

                is Recommendation.WebAppRecommendation -> {
                    titleView.visibility = View.VISIBLE
                    placeholderView.visibility = View.VISIBLE
                    shimmerView.visibility = View.GONE
                    imageRequest.load(recommendation.title, ImageLoader.ImageParams(cornerRadiusF = 16f))
                    titleView.setEllipsizedText(recommendation.subtitle, null, false)
                    // The shimmer is stopped after it is hidden, so a holder recycled from a
                    // loading row does not keep animating.
                    shimmerView.stopShimmer()
                }
            }
        }
    }
}
