/*
 * Describes a bottom sheet (text, icon, up to three buttons and a cancel listener) as an immutable
 * object that only BottomSheetInfoBuilder can create, since the constructor is private. Callers
 * chain the builder's setters, each of which returns the same builder through apply, and then call
 * build, which copies the builder's current fields into a new BottomSheetInfo. Any field that is
 * never set stays null. Each button pairs its title with a ClickListener in a ButtonInfo.
 */
package app.webapp

import android.graphics.drawable.Drawable

/**
 * Every property is nullable, so code reading a sheet must handle any field the builder never set.
 */
class BottomSheetInfo private constructor(
    val tag: String?,
    val icon: Drawable?,
    val iconRes: Int?,
    val subtitle: String?,
    val isCancelable: Boolean?,
    val description: CharSequence?,
    val title: CharSequence?,
    val positiveButton: ButtonInfo?,
    val negativeButton: ButtonInfo?,
    val neutralButton: ButtonInfo?,
    val type: CancelListener?
) {

    interface ClickListener {
        fun onClick()
    }

    interface CancelListener {
        fun onCancel()
    }

    class BottomSheetInfoBuilder {

        private var tag: String? = null
        private var iconRes: Int? = null
        private var icon: Drawable? = null
        private var subtitle: String? = null
        private var isCancelable: Boolean? = null
        private var description: CharSequence? = null
        private var title: CharSequence? = null
        private var positiveButton: ButtonInfo? = null
        private var negativeButton: ButtonInfo? = null
        private var neutralButton: ButtonInfo? = null
        private var type: CancelListener? = null

        /**
         * build can be called more than once: each call snapshots the fields as they are now, so
         * later setter calls do not reassign fields of sheets already built.
         */
        fun build() = BottomSheetInfo(
            tag = tag,
            icon = icon,
            iconRes = iconRes,
            subtitle = subtitle,
            isCancelable = isCancelable,
            description = description,
            title = title,
            positiveButton = positiveButton,
            negativeButton = negativeButton,
            neutralButton = neutralButton,
            type = type,
        )

        fun setNeutralButton(
            title: CharSequence,
            listener: ClickListener
        ) = apply {
            // Calling this again replaces the earlier neutral button instead of adding a second
            // one.
            neutralButton = ButtonInfo(title, listener)
        }

        fun setIconRes(
            iconRes: Int
        ) = apply {
            this.iconRes = iconRes
        }

        /**
         * subtitle and isCancelable can only be set together, and passing null for either one
         * clears any value set before.
         */
        fun setSubtitle(subtitle: String?, isCancelable: Boolean?) = apply {
            this.subtitle = subtitle
            this.isCancelable = isCancelable
        }

        fun setTitle(title: CharSequence?) = apply {
            this.title = title
        }

        fun setNegativeButton(
            title: CharSequence,
            listener: ClickListener
        ) = apply {
            negativeButton = ButtonInfo(title, listener)
        }

        /**
         * type holds the CancelListener, not a kind of sheet.
         */
        fun setType(type: CancelListener?) = apply {
            this.type = type
        }

        fun setPositiveButton(
            title: CharSequence,
            listener: ClickListener
        ) = apply {
            positiveButton = ButtonInfo(title, listener)
        }

        fun setTag(tag: String) = apply {
            this.tag = tag
        }

        fun setDescription(description: CharSequence?) = apply {
            this.description = description
        }
    }

    interface SheetListener {
        fun onPositive()
        fun onNegative()
        fun onCancel()
    }

    data class ButtonInfo(
        val title: CharSequence,
        val clickListener: ClickListener
    )

}
