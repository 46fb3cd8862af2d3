/*
 * Shows one people search result as a row. The constructor inflates the item layout, swaps the
 * photo placeholder for the image loader's view and hides the online and verified badges. bind
 * stores the user for the click handler, sets the name, shows the city only when it is non-empty,
 * and loads a circular, bordered avatar chosen by pixel width.
 */
package app.search.people

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import superapp.bridge.ServiceLocator
import com.vk.core.ui.themes.VKPlaceholderView
import device.DimensionUtils
import ext.getDimenPixelSize
import app.ext.getThemeColor
import app.ext.gone
import app.ext.show
import app.image.ImageLoader
import search.R
import app.users.UserShortInfo

internal class UserViewHolder(
    parent: ViewGroup,
    clickListener: (UserShortInfo) -> Unit
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.people_search_item, parent, false)) {

    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val tvSubtitle: TextView = itemView.findViewById(R.id.subtitle)
    private val imageLoader: ImageLoader<View> = ServiceLocator.images()
        .getCardView()
        .create(itemView.context)
    /**
     * This pixel size is the width used to pick which photo variant to load.
     */
    private val avatarSize = itemView.context.getDimenPixelSize(R.dimen.avatar_size)
    private val imageOptions = ImageLoader.ImageParams(
        isCircle = true,
        placeholderRes = R.drawable.avatar_placeholder,
        placeholderLayerTint = itemView.context.getThemeColor(R.attr.placeholderColor),
        borderWidth = DimensionUtils.dpFloat(0.5f),
        borderColor = itemView.context.getThemeColor(R.attr.borderColor)
    )

    init {
        itemView.findViewById<View>(R.id.online).gone()
        itemView.findViewById<View>(R.id.verified).gone()
        itemView.findViewById<VKPlaceholderView>(R.id.photo)
            .replaceWith(imageLoader.view)
        itemView.setOnClickListener {
            // A click before the first bind does nothing, because user is still null.
            user?.let(clickListener)
        }
    }

    /**
     * Although declared after init, this field is read only inside the click lambda, which runs
     * after construction has finished.
     */
    private var user: UserShortInfo? = null

    fun bind(user: UserShortInfo) {
        this.user = user
        nameView.text = user.fullName
        // A null or empty city hides the subtitle. The else branch calls show again because a
        // recycled holder may have hidden it for a previous user.
        if (user.city.isNullOrEmpty()) {
            tvSubtitle.gone()
        } else {
            tvSubtitle.text = user.city
            tvSubtitle.show()
        }
        // When no image variant matches, a null url is passed to load along with the placeholder
        // options.
        val size = user.photo.getImageByWidth(avatarSize)?.url
        imageLoader.load(size, imageOptions)
    }
}
