package app.actionmenu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import res.R

/**
 * The trailing progress row of the action menu list; it binds nothing.
 */
internal class ProgressViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup
) : RecyclerView.ViewHolder(inflater.inflate(R.layout.vk_action_menu_progress, parent, false))
