/*
 * Exercises app launching in two ways: through the page bridge for an internal mini-app, and
 * directly through AppLauncher.openApp for a missing package and for the host's own package.
 * installLaunchable registers a package with the shadow package manager and gives it a main
 * activity with a launcher filter. Started activities are read back from the shadow application in
 * order.
 */
package app.apps

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.ComponentName
import android.content.IntentFilter
import android.app.Application
import app.superapp.browser.BrowserPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppLauncherJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Registers the package plus an activity carrying the MAIN/LAUNCHER filter, the pair a
     * launch-intent lookup resolves.
     */
    private fun installLaunchable(pkg: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
    }

    /** An internal mini-app's page has an installed app launched (VKWebAppOpenPackage). */
    @Test
    fun opensAnInstalledApp() {
        installLaunchable("com.example.other")
        BrowserPage.signIn()
        // The app is marked internal before the page opens; this is the only case the test runs.
        val page = BrowserPage(BrowserPage.serverApp("Apps").apply { isInternalVkUi = true })

        page.call("VKWebAppOpenPackage", """{"package_name":"com.example.other"}""")

        assertEquals("VKWebAppOpenPackageResult", page.type())
        val started = shadowOf(app).nextStartedActivity
        // Both an explicit component and a package-only intent pass, as long as they target the
        // installed package.
        assertEquals("com.example.other", started.component?.packageName ?: started.`package`)
        page.close()
        BrowserPage.signOut()
    }

    /** A missing app opens its store page only when allowed. */
    @Test
    fun opensTheStorePageOfAMissingAppOnlyWhenAllowed() {
        // With allowStore false, a missing package returns false and starts nothing.
        assertFalse(AppLauncher.openApp(app, "com.example.missing", allowStore = false))
        assertEquals(null, shadowOf(app).nextStartedActivity)

        assertTrue(AppLauncher.openApp(app, "com.example.missing", allowStore = true))
        // With allowStore true, the missing package's market details link is opened and true is
        // returned.
        assertEquals("market://details?id=com.example.missing", shadowOf(app).nextStartedActivity.dataString)
    }

    /** The kit never relaunches its own host app. */
    @Test
    fun refusesItsOwnPackage() {
        // The own package is refused even though the store is allowed.
        assertFalse(AppLauncher.openApp(app, app.packageName, allowStore = true))
    }
}
