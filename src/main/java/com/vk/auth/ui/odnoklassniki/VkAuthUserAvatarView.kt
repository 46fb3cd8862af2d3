/*
 * Builds a user avatar frame. It inflates the avatar layout, gets an image loader from the
 * ServiceLocator image view factory, and puts the loader's own view in place of the layout's
 * placeholder. It also keeps the selected icon from the layout.
 */
package com.vk.auth.ui.odnoklassniki

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.vk.core.ui.themes.VKPlaceholderView
import superapp.bridge.ServiceLocator
import widget.withAppTheme
import res.LayoutIds
import mk.ResourceIds
import app.image.ImageLoader

class VkAuthUserAvatarView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(ctx.withAppTheme(), attrs, defStyleAttr) {

    private val avatarProvider: ImageLoader<View>

    private val selectedIcon: ImageView

    init {
        // Set before inflation, so this frame and every child added to it use a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // With a non-null root and no attachToRoot argument, inflate attaches the layout to this
        // frame.
        LayoutInflater.from(context).inflate(LayoutIds.vk_auth_user_avatar_view, this)

        val avatarPlaceholder = findViewById<VKPlaceholderView>(ResourceIds.avatar_placeholder)

        avatarProvider = ServiceLocator.imageViewFactory().create(context)

        val avatarView = avatarProvider.view

        selectedIcon = findViewById<ImageView>(ResourceIds.selected_icon)

        avatarPlaceholder.replaceWith(avatarView)
    }
}
