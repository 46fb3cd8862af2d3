/*
 * Holds the icon and description resource ids of a search view's extra action. Instances come only
 * from create, because the constructor is private.
 */
package action

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The secondary action of a search view: its icon and the text that describes it.
 */
class SearchAction private constructor(@DrawableRes val iconRes: Int, @StringRes val contentDescriptionRes: Int) {

    companion object {
        /**
         * JvmStatic lets Java code call SearchAction.create directly.
         */
        @JvmStatic
        fun create(@DrawableRes iconRes: Int, @StringRes contentDescriptionRes: Int) = SearchAction(iconRes, contentDescriptionRes)
    }
}
