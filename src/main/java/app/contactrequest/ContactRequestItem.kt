package app.contactrequest

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.contactme.ContactMeStrings
import app.events.Nav
import app.sections.DetailsSection
import app.sync.AttendeeApi
import app.ui.details.ScreenHost
import app.util.AppUtil
import app.util.ReplaceInfoUtil
import com.pritelor.core.model.ProductCore
import com.pritelor.core.model.StoreProvider
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.ThemeResources
import com.selbero.azimov.view.AzimovTextView
import contactmodule.R

/**
 * An item in a details view that requests a contact
 */
class ContactRequestItem(
    sectionInfo: Cursor,
    view: ScreenHost,
    dataObject: DataObject
) : DetailsSection(sectionInfo, view, dataObject) {

    private lateinit var layout: View

    private lateinit var textView: AzimovTextView
    private val strings = ContactMeStrings()

    /**
     * Returns whether the contact request entity has been submitted from this device.
     */
    private fun hasSubmitted(): Boolean {
        // The set of submitted requests is read fresh on each call, so a refresh picks up new
        // submissions.
        val prefs = StoreProvider().getAlternateStore()
        val requests = prefs.getStringSet("contactRequests", null)

        // Key is the display type followed by the serial, with no separator between them.
        val uniqueKey = "${model.detailsDisplayType}${model.originalSerial}"
        // A missing set counts as not submitted.
        return requests?.contains(uniqueKey) ?: false
    }

    /**
     * Opens the contact request form.
     */
    private fun openContactForm() {
        // show the contact request page
        val nav = Nav(ProductCore.getInstance().getFeature(ContactRequestRoute::class.java).path)
        // The serial and display type travel on the Nav so the form can read them back as
        // originalSerial and category.
        nav.originalSerial = model.originalSerial
        nav.title = strings.getViewTitle()
        nav.setCategoryValue(model.detailsDisplayType)
        ReplaceInfoUtil.post(nav)
    }

    /**
     * Binds the button for a given model data object.
     */
    private fun bindButton() {
        // Label depends on submission state, while the click handler is set either way, so a
        // submitted request can still reopen the form.
        val hasSubmitted = hasSubmitted()
        if (hasSubmitted) {
            // Falls back to the strings default when the style option is absent or there are
            // no styleOptions.
            textView.text = styleOptions?.optString("submitted_button_text", strings.getDisplaySubmittedText())
                ?: strings.getDisplaySubmittedText()
        } else {
            textView.text = styleOptions?.optString("button_text", strings.getDisplayButtonText())
                ?: strings.getDisplayButtonText()
        }
        layout.setOnClickListener { onButtonClicked(it) }
    }

    /**
     * Called when the contact request button is clicked.
     */
    private fun onButtonClicked(v: View) {
        // Without a sync token the user must log in before the form can open.
        if (AttendeeApi.getInstance().hasSyncToken()) {
            openContactForm()
        } else {
            // Login is started on the UI thread.
            AppUtil.runOnUiThread { ensureLoggedIn() }
        }
    }

    /**
     * Ensures the user is logged in.
     */
    private fun ensureLoggedIn() {
        // Show the login to the user and wait for them to complete the action.
        AttendeeApi.getInstance().startLogin(activityOrNull) { onLoginResult(it) }
    }

    /**
     * Called when the attendee login flow completes.
     */
    private fun onLoginResult(loggedIn: Boolean?) {
        // Null or false, meaning cancelled or failed, leaves the form closed.
        if (loggedIn == true) {
            openContactForm()
        }
    }

    override fun createContentView(container: ViewGroup): View {
        // inflate the view
        layout = LayoutInflater.from(context).inflate(
            R.layout.item_contact_me, container, false
        )

        // text view showing the button label
        textView = layout.findViewById(R.id.text_view) as AzimovTextView

        // textView and layout must be assigned before this call, since bindButton uses both.
        bindButton()

        val imageView = layout.findViewById(R.id.image_view) as ImageView

        styleOptions?.also {
            val image = it.optString("thumb-android");
            // The image view is shown only when a thumbnail option is present.
            if (!image.isNullOrEmpty()) {
                imageView.setImageDrawable(ThemeResources.getDrawable(image, true))
                imageView.visibility = View.VISIBLE
            }
        }
        return layout
    }

    /**
     * Rebinds first so the label reflects any submission made since the last bind.
     */
    override fun refresh() {
        // bind the button
        bindButton()

        // call super
        super.refresh()
    }

    companion object
}
