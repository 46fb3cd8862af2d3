/*
 * Each test opens the auth activity on its login screen. The picker is then reached through the
 * phone screen or opened directly with a fixed list, searched through its text field and read row
 * by row from its recycler. Picks arrive in picked through a CountryBus subscription made with
 * each test instance, which tearDown disposes before resetting branding and the Rx plugins.
 */
package ui.countries

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import app.auth2.AuthUiInfoConfig
import app.auth2.ClientUiInfo
import authlib.AuthLibBridge
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import xk.PhoneFragment
import java.time.Duration

/** The country picker: letter-grouped list, debounced search by name or dialing code, the pick published on CountryBus. */
@RunWith(RobolectricTestRunner::class)
class CountryPickerJobsTest {

    /**
     * Two B names and one each under G, R and U, with dialing codes of one to three digits, so
     * both name and code search have cases.
     */
    private val countries = listOf(
        Country("375", "BY", "Belarus"), Country("32", "BE", "Belgium"), Country("49", "DE", "Germany"),
        Country("7", "RU", "Russia"), Country("44", "GB", "United Kingdom")
    )
    private val picked = mutableListOf<Country>()
    /**
     * Made when JUnit builds the instance, so each test gets a fresh list and subscription.
     */
    private val subscription = CountryBus.bus.asObservable().subscribe { picked += it }
    private lateinit var host: DefaultAuthActivity
    private lateinit var picker: CountryPickerFragment

    @Before
    fun setUp() {
        AuthTestKit.start()
        // The host's branding, as its client UI info gives it.
        AuthLibBridge.setBrandingProvider(AuthUiInfoConfig(ClientUiInfo(ColorDrawable(), ColorDrawable(), "Host"), false))
        host = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        host.presenterHolder().current().openLogin(false)
        // Runs the posted fragment work so the login screen, with its PhoneFragment, exists before
        // a test looks it up.
        idle()
    }

    private fun open(list: List<Country>) {
        picker = CountryPickerFragment.newInstance(list)
        picker.show(host.supportFragmentManager, "countries")
        idle()
    }

    @After
    fun tearDown() {
        subscription.dispose()
        AuthLibBridge.setBrandingProvider(null)
        RxAndroidPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Measures and lays out the recycler by hand at 480 by 4000 pixels before its children are
     * read; the tall height leaves room for all rows, such as the nine of the grouped list.
     */
    private fun recycler() = picker.requireView().findViewById<RecyclerView>(resources.ResIds.recycler).also {
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 4000)
    }

    private fun rows(): List<String> = recycler().let { r -> (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }

    private fun search(text: String) {
        fun find(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(picker.requireView())!!.setText(text)
        // Moves the clock 300 ms so the search debounce fires, then runs what the new result
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        idle()
    }

    /** The phone screen's country control opens the picker with the kit's countries; the pick sets the phone's code. */
    @Test
    fun thePhoneScreenPicksACountryAndItsCode() {
        val phone = host.supportFragmentManager.fragments.first { it is PhoneFragment }.requireView()
        phone.findViewById<View>(R.id.vk_auth_country).performClick()
        AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("countries") != null }
        picker = host.supportFragmentManager.findFragmentByTag("countries") as CountryPickerFragment

        search("ger")
        assertEquals(listOf("Germany +49"), rows())
        recycler().getChildAt(0).performClick()
        idle()

        assertEquals(listOf("DE"), picked.map { it.isoCode })
        assertEquals("+49", phone.findViewById<EditText>(R.id.vk_auth_login_field).text.toString())
        assertEquals("Germany +49", phone.findViewById<TextView>(R.id.vk_auth_country).text.toString())
        assertNull(host.supportFragmentManager.findFragmentByTag("countries"))
    }

    @Test
    fun aDialingCodePrefixListsItsCountriesShortestCodeFirst() {
        open(countries)
        // "+3" matches the codes 32 and 375; Belgium comes first for its shorter code, not by
        // name.
        search("+3")
        assertEquals(listOf("Belgium +32", "Belarus +375"), rows())

        // 375 holds a 7 but not at its start, so Russia alone matches.
        search("7")
        assertEquals(listOf("Russia +7"), rows())
    }

    @Test
    fun anEmptyQueryBringsBackTheGroupedList() {
        open(countries)
        search("uni")
        // An empty query restores one letter header per group, with countries by name under each.
        search("")
        assertEquals(listOf("B", "Belarus +375", "Belgium +32", "G", "Germany +49", "R", "Russia +7", "U", "United Kingdom +44"), rows())
    }
}
