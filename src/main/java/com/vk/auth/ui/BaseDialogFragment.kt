package com.vk.auth.ui

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.util.AppLog
import bottomsheet.BaseBottomSheetDialogFragment
import widget.withAppTheme

internal abstract class BaseDialogFragment : BaseBottomSheetDialogFragment() {

    override fun wrapContext(context: Context): Context {
        return context.withAppTheme()
    }

    /**
     * Any exception while showing is logged and swallowed, so the caller never sees a failure;
     * nothing is shown once the manager has saved its state.
     */
    fun showSafely(fm: FragmentManager, tag: String) {
        try {
            if (!fm.isStateSaved) {
                show(fm, tag)
            }
        } catch (ex: Exception) {
            AppLog.logException(ex)
        }
    }
}
