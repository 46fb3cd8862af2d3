package com.vk.auth.ui

import android.content.Context
import androidx.fragment.app.FragmentManager
import base.BaseFragment
import app.util.AppLog
import widget.ContextThemes

internal abstract class BaseDialogFragment : BaseFragment() {

    override fun wrapContext(context: Context): Context {
        return ContextThemes.withAppTheme(context)
    }

    /**
     * Any exception while showing is logged and swallowed, so the caller never sees a failure;
     * nothing is shown when phonevalidation.N0() returns true.
     */
    fun showSafely(fm: FragmentManager, tag: String) {
        try {
            if (!phonevalidation.N0()) {
                q5(fm, tag)
            }
        } catch (ex: Exception) {
            AppLog.logException(ex)
        }
    }
}
