/*
 * Drives the identity card screen by swapping views in one root FrameLayout: the list of requested
 * types, a type's entries, or a Form for one entry. All state lives in an IdentityContext that
 * onCreate sets up, so onCreate must run before anything else. Saves and deletes go to the
 * presenter, whose answers come back through showIdentityCard, updateIdentityCard, reset and
 * handleEvent. Those answers are folded into the context's card.
 */
package app.identity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ApiException
import app.identity.model.AccountSettings
import app.identity.model.Address
import app.identity.model.Email
import app.identity.model.IdentityCard
import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.identity.ui.IdentityAdapter
import app.identity.ui.IdentityCardsAdapter
import apps.GetUserInfoRequest
import core.toObservable
import identity.IdentityHelper
import identitycontext.IdentityContext
import res.R

/**
 * The identity card screen: the list of the requested types with the entry picked for each
 * (Continue sends the picks back), the entries of one type to pick from, and the form that adds,
 * changes or deletes an entry. Opened with an entry id, the screen starts in that entry's form
 * and sends the card back once the entry is saved or deleted.
 */
class IdentityFragmentDelegate(
    private val view: IdentityView,
    private val presenter: IdentityPresenter,
    private val openCityChooser: (Int) -> Unit,
    private val sendResult: (Intent) -> Unit
) {
    /**
     * Set in onCreate and read by every other method.
     */
    private lateinit var identityContext: IdentityContext
    private var type = ""
    /**
     * With 0 the screen opens on the list. Otherwise it starts in that entry's form, and a
     * finished save or delete sends the result instead of returning to the list.
     */
    private var identityId = 0
    private var root: FrameLayout? = null
    /**
     * The open form, or null on the list and entries screens, so that presenter answers arriving
     * then are ignored.
     */
    private var form: Form? = null

    /** Back leaves a type's entries or a form for the list. */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showList()
    }

    fun onCreate(args: Bundle?) {
        val card = args?.getParcelable("arg_identity_card")
            ?: AccountSettings(emptyList(), emptyList(), emptyList(), emptyList())
        type = args?.getString("arg_type").orEmpty()
        identityId = args?.getInt("arg_identity_id") ?: 0
        // Without a context argument, a new context asks only for the screen's type. Either way,
        // the card argument then replaces the context's own card.
        identityContext = args?.getParcelable("arg_identity_context") ?: IdentityContext("", listOf(type), card)
        identityContext.identityCard = card
        // Each requested type with no pick gets its first entry picked. For example, with phones 3
        // and 7 and no pick, 3 is picked.
        identityContext.requestedTypes.forEach { t ->
            if (identityContext.selectedCard(t) == null) identityContext.cards(t).firstOrNull()?.let { identityContext.select(t, it.getId()) }
        }
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val root = FrameLayout(inflater.context)
        this.root = root
        (inflater.context as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        // root is stored before view.start runs. The back callback is registered only when the
        // inflater's context is a ComponentActivity.
        view.start()
        return root
    }

    fun start() {
        // The form opens only when identityId is nonzero and the entry is among the type's
        // entries. An id with no matching entry falls back to the list.
        val card = identityContext.cards(type).firstOrNull { it.getId() == identityId }
        if (identityId != 0 && card != null) showForm(type, card) else showList()
    }

    fun setLabels(list: List<WebIdentityLabel>) {
        form?.setLabels(list)
    }

    fun canProceed(): Boolean = identityContext.requestedTypes.all { identityContext.selectedCard(it) != null }

    fun handleEvent(apiException: ApiException) {
        // Re-enables saving and keeps the form open so the user can retry. A null message shows an
        // empty toast.
        form?.setBusy(false)
        root?.context?.let { Toast.makeText(it, apiException.message ?: "", Toast.LENGTH_SHORT).show() }
    }

    fun showIdentityCard(identityCard: IdentityCard) = onSaved(identityCard)

    fun updateIdentityCard(identityCard: IdentityCard) = onSaved(identityCard)

    fun reset() {
        // The open form's entry is taken as the deleted one. With no form, or a form for a new
        // entry, nothing happens.
        val deleted = form?.card ?: return
        val c = identityContext.identityCard
        // The entry is removed from all three lists by type and id, and the limits are kept.
        identityContext.identityCard = AccountSettings(
            c.phones.without(deleted), c.emails.without(deleted), c.addresses.without(deleted), c.limits
        )
        done()
    }

    fun onActivityResult(intent: Intent?) {
        // Handles the city chooser's answer: a missing city_id reads as 0 and a missing title as
        // empty. A null intent, or no open form, means nothing happens.
        intent?.let { form?.setCity(it.getIntExtra("city_id", 0), it.getStringExtra("city_title").orEmpty()) }
    }

    fun onDestroyView() {
        presenter.dispose()
        backCallback.remove()
        root = null
        form = null
    }

    private fun onSaved(card: IdentityCard) {
        val c = identityContext.identityCard
        // with changes only the list of the card's own class, so passing the card to all three
        // lists updates just one of them.
        identityContext.identityCard = AccountSettings(c.phones.with(card), c.emails.with(card), c.addresses.with(card), c.limits)
        identityContext.select(card.getType(), card.getId())
        done()
    }

    private fun done() {
        // Opened on a single entry, the screen returns the result; otherwise it goes back to the
        // list.
        if (identityId != 0) sendResult(resultIntent()) else showList()
    }

    private fun resultIntent() = Intent()
        .putExtra("arg_identity_card", identityContext.identityCard)
        .putExtra("arg_identity_context", identityContext)
        .putExtra("arg_identity_event", identityContext.toResult().toString())

    /**
     * reified T makes the class check possible, so an Email passed to the phones list returns the
     * list unchanged. An entry with a matching id is replaced in place, and a new one is appended.
     */
    private inline fun <reified T : IdentityCard> List<T>.with(card: IdentityCard): List<T> = when {
        card !is T -> this
        any { it.getId() == card.getId() } -> map { if (it.getId() == card.getId()) card else it }
        else -> this + card
    }

    /**
     * Matches on type and id together, so an entry of another type with the same id stays.
     */
    private fun <T : IdentityCard> List<T>.without(card: IdentityCard) =
        filterNot { it.getType() == card.getType() && it.getId() == card.getId() }

    private fun show(content: View, inner: Boolean) {
        root?.run {
            removeAllViews()
            addView(content)
        }
        backCallback.isEnabled = inner
    }

    private fun showList() {
        form = null
        val context = root?.context ?: return
        val proceed = Button(context).apply {
            setText(R.string.vk_identity_continue)
            // Read once when the list is built, so picks made later show only when the list is
            // rebuilt. Continue sends the result whatever identityId is.
            isEnabled = view.canProceed()
            setOnClickListener { sendResult(resultIntent()) }
        }
        show(column(context, list(context, IdentityAdapter(identityContext) { _, t -> onTypeClicked(t) }), proceed), inner = false)
    }

    private fun onTypeClicked(type: String) {
        if (identityContext.cards(type).isEmpty()) showForm(type, null) else showCards(type)
    }

    private fun showCards(type: String) {
        val context = root?.context ?: return
        // A null id from the adapter means adding an entry and opens an empty form. Any other id
        // becomes the type's pick and returns to the list.
        val adapter = IdentityCardsAdapter(identityContext, type, identityContext.selectedId(type)) { t, id, _ ->
            if (id == null) {
                showForm(t, null)
            } else {
                identityContext.select(t, id)
                showList()
            }
        }
        show(list(context, adapter), inner = true)
    }

    private fun showForm(type: String, card: IdentityCard?) {
        val context = root?.context ?: return
        val form = Form(context, type, card)
        this.form = form
        show(form.view, inner = true)
        presenter.loadLabels(type)
    }

    private fun list(context: Context, adapter: RecyclerView.Adapter<*>) = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
    }

    private fun column(context: Context, vararg views: View) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        views.forEach { addView(it) }
    }

    /** The fields of an entry of [type]; [card] is the entry changed, null for a new one. */
    private inner class Form(context: Context, val type: String, val card: IdentityCard?) {
        /**
         * Starts with the entry's own label, so an existing entry can be saved before the loaded
         * labels come. A new entry starts with none, so save does nothing until the labels arrive.
         */
        private var labels: List<WebIdentityLabel> = listOfNotNull(card?.getLabel())
        private val labelView = Spinner(context)
        private val valueView = EditText(context)
        private val postalCodeView = EditText(context).apply { setHint(R.string.vk_identity_postal_code) }
        private val cityView = TextView(context)
        private val saveView = Button(context).apply { setText(R.string.vk_identity_save) }
        /**
         * The entry's country, else the country of the first saved address, else 0.
         */
        private var countryId = (card as? Address)?.countryId ?: identityContext.identityCard.addresses.firstOrNull()?.countryId ?: 0
        private var cityId = (card as? Address)?.cityId ?: 0
        val view: View

        init {
            val fields = mutableListOf<View>(TextView(context).apply { text = IdentityHelper.getTitle(context, type) }, labelView, valueView)
            when (card) {
                is WebIdentityPhone -> valueView.setText(card.number)
                is Email -> valueView.setText(card.email)
                is Address -> {
                    valueView.setText(card.specifiedAddress)
                    postalCodeView.setText(card.postalCode)
                }
            }
            // Any type other than phone or email is treated as an address. If its country is still
            // 0, the profile request fills it in when it answers; a failed request leaves it at 0.
            when (type) {
                "phone" -> valueView.inputType = InputType.TYPE_CLASS_PHONE
                "email" -> valueView.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                else -> {
                    // A first address takes the country of the user's profile.
                    if (countryId == 0) GetUserInfoRequest(0).toObservable().subscribe({ json ->
                        countryId = json.getJSONArray("response").getJSONObject(0).optJSONObject("country")?.optInt("id") ?: 0
                    }, {})
                    valueView.setHint(R.string.vk_identity_specified_address)
                    cityView.setText(R.string.vk_identity_city)
                    cityView.setOnClickListener { openCityChooser(countryId) }
                    fields += listOf(cityView, postalCodeView)
                }
            }
            saveView.setOnClickListener { save() }
            fields += saveView
            if (card != null) {
                fields += Button(context).apply {
                    setText(R.string.vk_identity_delete)
                    setOnClickListener {
                        setBusy(true)
                        presenter.delete(card)
                    }
                }
            }
            setLabels(labels)
            view = column(context, *fields.toTypedArray())
        }

        fun setLabels(list: List<WebIdentityLabel>) {
            labels = list
            labelView.adapter = ArrayAdapter(labelView.context, android.R.layout.simple_list_item_1, list.map { it.name })
            // Reselects the entry's label when the new list holds an equal one; otherwise the
            // spinner keeps its first item.
            card?.getLabel()?.let { label -> list.indexOf(label).takeIf { it >= 0 }?.let(labelView::setSelection) }
        }

        fun setCity(id: Int, title: String) {
            cityId = id
            cityView.text = title
        }

        fun setBusy(busy: Boolean) {
            saveView.isEnabled = !busy
        }

        private fun save() {
            // With no label picked, as happens while the labels are empty, the save ends silently.
            val label = labels.getOrNull(labelView.selectedItemPosition) ?: return
            val value = valueView.text.toString().trim()
            if (value.isEmpty()) return Toast.makeText(view.context, R.string.vk_identity_fill_in, Toast.LENGTH_SHORT).show()
            setBusy(true)
            // A null card id asks the presenter to create the entry. An address also sends the
            // trimmed postal code and the current country and city ids.
            when (type) {
                "phone" -> presenter.savePhone(card?.getId(), label, value)
                "email" -> presenter.saveEmail(card?.getId(), label, value)
                else -> presenter.saveAddress(card?.getId(), label, value, postalCodeView.text.toString().trim(), countryId, cityId)
            }
        }
    }
}
