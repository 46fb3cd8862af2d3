/*
 * Starts an activity that hosts a single fragment, named by class and passed through Intent
 * extras.
 */
package ui.progress

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * createIntent packs the fragment class and its argument Bundle into extras, and startForResult
 * launches that intent from a fragment. A subclass then calls showFragment to read the extras
 * back, create the fragment and add it to a container.
 */
abstract class BaseFragmentActivity : AppCompatActivity() {

    companion object {
        fun startForResult(
            fragment: Fragment, activityClass: Class<out BaseFragmentActivity>,
            fragmentClass: Class<out Fragment>, args: Bundle, requestCode: Int
        ) {
            val context = fragment.requireContext()
            fragment.startActivityForResult(
                createIntent(
                    context,
                    activityClass,
                    fragmentClass,
                    args
                ), requestCode
            )
        }

        fun createIntent(
            context: Context,
            activityClass: Class<out BaseFragmentActivity>,
            fragmentClass: Class<out Fragment>,
            args: Bundle
        ): Intent {
            return Intent(context, activityClass)
                .putExtra(KEY_FRAGMENT, fragmentClass as Serializable)
                .putExtra(KEY_ARGS, args).apply {
                    // The new-task flag is added only when the context is the Application itself.
                    // Starting an activity from a non-activity context needs a new task.
                    if (context.applicationContext == context) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
        }

        private const val KEY_FRAGMENT = "fragmentClass"

        private const val KEY_ARGS = "args"
    }

    fun showFragment(id: Int): Fragment {
        val fragmentClass = intent.getSerializableExtra(KEY_FRAGMENT) as Class<out Fragment>?
        val args = intent.getParcelableExtra<Bundle>(KEY_ARGS)
        // The !! throws if the intent lacks the fragment extra. newInstance needs a public
        // no-argument constructor.
        val f = fragmentClass!!.newInstance()
        f.arguments = args
        // Each call adds a fresh fragment instance to the container, and the commit runs
        // asynchronously.
        supportFragmentManager.beginTransaction().add(id, f).commit()
        return f
    }
}
