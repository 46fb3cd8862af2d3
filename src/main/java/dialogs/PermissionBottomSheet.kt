/*
 * A ConfirmDialogFragment whose body is built in code. The icon, title and subtitle come from the
 * arguments that newInstance sets. The button texts come from string resources given afterwards
 * through the setters and kept in plain fields, not in the arguments.
 */
package dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.bottomsheet.ConfirmDialogFragment

/**
 * A sheet that explains a permission before the system asks: an icon, a title and a subtitle; the
 * confirm button allows, the cancel button declines.
 */
class PermissionBottomSheet : ConfirmDialogFragment() {

    /**
     * Resource ids, where 0 means unset. An unset positive resource gives an empty title text, and
     * an unset negative resource gives no cancel button.
     */
    private var positiveRes = 0
    private var negativeRes = 0

    fun setPositiveButtonDesc(res: Int) {
        positiveRes = res
    }

    fun setNegativeButtonDesc(res: Int) {
        negativeRes = res
    }

    /**
     * The positive resource fills the base class's title text slot.
     */
    override fun getTitleText(): String = if (positiveRes != 0) getString(positiveRes) else ""

    override fun hasCancelButton(): Boolean = negativeRes != 0

    /**
     * getString resolves negativeRes as given, so it expects a real resource id.
     */
    override fun getCancelText(): String = getString(negativeRes)

    override fun createBodyView(inflater: LayoutInflater, container: ViewGroup?): View {
        val args = requireArguments()
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // An absent icon key reads as 0, which sets no image.
            addView(ImageView(context).apply { setImageResource(args.getInt(KEY_ICON)) })
            addView(TextView(context).apply { text = args.getString(KEY_TITLE); gravity = Gravity.CENTER })
            addView(TextView(context).apply { text = args.getString(KEY_SUBTITLE); gravity = Gravity.CENTER })
        }
    }

    companion object {
        private const val KEY_ICON = "icon"
        private const val KEY_TITLE = "title"
        private const val KEY_SUBTITLE = "subtitle"

        /**
         * The arguments Bundle is kept by the fragment manager when the fragment is recreated.
         * Bundle(3) is sized for the three keys.
         */
        fun newInstance(iconRes: Int, title: String, subtitle: String): PermissionBottomSheet =
            PermissionBottomSheet().apply {
                arguments = Bundle(3).apply {
                    putInt(KEY_ICON, iconRes)
                    putString(KEY_TITLE, title)
                    putString(KEY_SUBTITLE, subtitle)
                }
            }
    }
}
