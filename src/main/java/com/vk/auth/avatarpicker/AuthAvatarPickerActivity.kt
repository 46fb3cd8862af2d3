/*
 * Relays the system content picker. On first creation it asks for any image, and when that returns
 * it finishes with the picked uri or with a cancel; the result then goes to the fragment that
 * called startForResult.
 */
package com.vk.auth.avatarpicker

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Lets the user pick a picture for the new account's avatar; the picked image's uri is the result's
 * data (RESULT_OK), nothing picked closes it with RESULT_CANCELED.
 */
class AuthAvatarPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation: after a recreation the picker is already open, and its
        // result still comes back here.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A picker that returns OK without a uri still ends as a cancel.
        if (requestCode == PICK_REQUEST && resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, Intent().setData(uri))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val PICK_REQUEST = 1

        /** Starts the picker from [fragment]; its result comes back to the fragment under [requestCode]. */
        @Suppress("DEPRECATION")
        fun startForResult(fragment: Fragment, requestCode: Int, @Suppress("UNUSED_PARAMETER") addToBackStack: Boolean) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), AuthAvatarPickerActivity::class.java), requestCode)
        }
    }
}
