/*
 * Joins the filter screen to the search. onApply posts the edited params as a parameters-updated
 * event with true as its second argument. onActivityResult forwards results to the child fragment
 * that carries the search view controller's tag.
 */
package com.vk.search.view

import android.content.Intent
import androidx.fragment.app.Fragment
import app.search.PeopleSearchParams
import rxbus.RxBus
import search.SearchViewController
import search.VkEventPeopleParamsUpdated

/**
 * Takes the filter screen's edits of [params], a copy of the search's parameters made for it,
 * and posts them on the RxBus once applied. The query does not change with them, so the update
 * is local and the search list reloads on it.
 */
class PeopleFilterListener(val params: PeopleSearchParams, private val fragment: Fragment) {

    fun onApply() {
        // The posted event carries the same params instance that the filter screen edited.
        RxBus.instance.accept(VkEventPeopleParamsUpdated(params, true))
    }

    /** Results of screens started for the filters; the filter dialog starts none. */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // When no child fragment carries that tag, the safe call drops the result.
        fragment.childFragmentManager.findFragmentByTag(SearchViewController.TAG)
            ?.onActivityResult(requestCode, resultCode, intent)
    }
}
