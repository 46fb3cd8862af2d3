package app.access

import android.Manifest
import android.content.Intent
import android.provider.ContactsContract
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.apps.PermissionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J40: a mini-app opens the contact picker once the contacts permission is granted. */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {

    @Test
    fun grantedPermissionOpensThePicker() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "page").commitNow() }
        val page = MiniAppPage()

        ContactsHost(fragment).also { it.init(page.bridge, proxy<PermissionManager> { _, _ -> null }) }.execute(null)
        ShadowLooper.idleMainLooper()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(21, started.requestCode)
        assertEquals(Intent.ACTION_PICK to ContactsContract.Contacts.CONTENT_URI, started.intent.action to started.intent.data)
        assertEquals(emptyList<Any>(), page.replies)
    }
}
