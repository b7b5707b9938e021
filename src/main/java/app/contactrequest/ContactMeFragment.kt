/*
 * Form screen where the user types a contact-request message and submits it. Views are bound in
 * onViewCreated, and clicks on the submit and terms controls become calls into this fragment.
 * Submission goes to the view model as a SubmitContactMe intent. States come back through render,
 * which toggles the loading overlay and, once a sent result appears, shows either an error dialog
 * or a success toast followed by closing the activity. Leaving with back always goes through a
 * confirmation dialog first.
 */
package app.contactrequest

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import app.contactme2.ContactMeAction
import app.contact.state.ContactMeAction as ContactMePartialState
import app.contact.state.ContactMeState
import app.contactme.ContactMeConfig
import app.contactme.ContactMeStrings
import app.events.Nav
import app.screens2.DetailsFragment
import app.util.ApiSigning
import app.util.AppUtil
import app.util.ReplaceInfoUtil
import com.jakewharton.rxbinding2.view.RxView
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.view.AzimovEditText
import com.selbero.azimov.view.AzimovTextView
import view.BaseView
import app.contactme.provider.ContactMeProvider
import contactmodule.R
import action3.ActionRegistry
import contactme.ContactMePresenter as AttendeeObject
import viewmodel.BaseViewModel

/**
 * Contact me fragment.
 */
open class ContactMeFragment : ViewModelFragment<
        ActionRegistry,
        ContactMeAction,
        ContactMeState,
        ContactMePartialState
        >(), BaseView {

    // All view fields are assigned in onViewCreated; being lateinit, reading any of them before
    // that throws.
    private lateinit var textBoxHeader: AzimovTextView
    private lateinit var textBox: AzimovEditText
    private lateinit var termsOfUseText: AzimovTextView
    private lateinit var termsOfUseLink: AzimovTextView
    private lateinit var submitButton: Button
    private lateinit var loadingContainer: FrameLayout

    // Open so subclasses can supply another provider; by default it is resolved from ProductCore
    // when the fragment is constructed.
    protected open val service: ContactMeProvider = ProductCore.getInstance().getComponent(ContactMeProvider::class.java)
    private val labels = ContactMeStrings()
    private val featureFlags = ContactMeConfig()
    // Lazy, so the presenter is built on the first getViewModel call, after any subclass override
    // of service exists, and it stays with the retained instance across configuration changes.
    private val viewModel = lazy { AttendeeObject(service) }

    // Shows the exit confirmation and consumes the event.
    override fun handleBackPress(): Boolean {
        showExitDialog()
        return true
    }

    override fun getViewModel(): BaseViewModel<ContactMeAction, ContactMeState, ContactMePartialState> {
        return viewModel.value
    }

    override fun render(viewState: ContactMeState) {
        // always hide the keyboard
        AppUtil.hideKeyboardForFragment(this)

        // Failed falls into the empty branch and leaves the overlay unchanged; on a failed send,
        // showErrorDialog is what hides it.
        viewState.loadingState.let {
            when (it) {
                LoadingState.Loading -> showLoading()
                LoadingState.Idle -> hideLoading()
                else -> {}
            }
        }

        // A null value means no send has finished yet, so neither the dialog nor the toast
        // appears.
        viewState.sent?.also { success ->
            if (!success) {
                showErrorDialog()
            } else {
                showSuccessToast()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onExitConfirmed(dialog: DialogInterface, button: Int) {
        // Positive button of the exit dialog; when the fragment is detached and activity is null,
        // nothing happens.
        activity?.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onExitCancelled(dialog: DialogInterface, button: Int) {
        // do nothing
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onErrorOk(dialog: DialogInterface, button: Int) {
        // do nothing
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNotAllowedOk(dialog: DialogInterface, button: Int) {
        // do nothing
    }

    // Opens the configured terms URL by posting a Nav event whose title reuses the link label.
    private fun onTermsClicked(click: Unit) {
        val nav = Nav(featureFlags.getTermsUrl())
        nav.title = labels.getTermsLinkButtonText()
        ReplaceInfoUtil.post(nav)
    }

    private fun onSubmitClicked(click: Unit) {
        // When the network requirement is not met, no intent is dispatched and the no-internet
        // dialog is shown instead.
        if (!ApiSigning.requireNetwork()) {
            showNotAllowedDialog()
        } else {
            getViewModel().dispatchIntent(
                // By name: the presenter sends subtype as the object id, contactMeReason as the
                // subtype (and keys the sent request by both), objId as the message.
                ContactMeAction.SubmitContactMe(
                    subtype = nav?.originalSerial,
                    contactMeReason = nav?.category,
                    objId = textBox.text.toString()
                )
            )
        }
    }

    // Not cancelable, so it closes only through its two buttons, and only the positive one leaves
    // the screen.
    private fun showExitDialog() {
        // show an alert asking to go back or not.
        AlertDialog.Builder(requireActivity())
            .setTitle(labels.getCancelAlertTitle())
            .setMessage(labels.getCancelAlertMessage())
            .setNegativeButton(labels.getCancelAlertCancel(), this::onExitCancelled)
            .setPositiveButton(labels.getCancelAlertDeleteDraft(), this::onExitConfirmed)
            .setCancelable(false)
            .show()
    }

    protected open fun showErrorDialog() {
        // Hides the overlay here because render hides it only for the Idle state.
        loadingContainer.visibility = View.GONE

        // show the failure dialog
        AlertDialog.Builder(requireActivity())
            .setTitle(labels.getErrorAlertTitle())
            .setMessage(labels.getErrorAlertMessage())
            .setPositiveButton(labels.getErrorAlertButton(), this::onErrorOk)
            .setCancelable(false)
            .show()
    }

    protected open fun showNotAllowedDialog() {
        // Also hides the overlay, although this path runs before any intent has been dispatched.
        loadingContainer.visibility = View.GONE

        // show the failure dialog
        AlertDialog.Builder(requireActivity())
            .setTitle(labels.getNoInternetAlertTitle())
            .setMessage(labels.getNoInternetAlertMessage())
            .setPositiveButton(labels.getNoInternetAlertButton(), this::onNotAllowedOk)
            .setCancelable(false)
            .show()
    }

    protected open fun showSuccessToast() {
        // show the success message
        Toast.makeText(context, labels.getSuccessIndicator(), Toast.LENGTH_LONG).show()
        // The toast is made from the context before the activity finishes; DetailsFragment's
        // shared needsRefresh flag is then set.
        activity?.finish()
        DetailsFragment.needsRefresh = true
    }

    protected open fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
    }

    protected open fun hideLoading() {
        loadingContainer.visibility = View.GONE
    }

    // With retainInstance the fragment and its lazy presenter survive configuration changes, while
    // views are rebuilt through onCreateView and onViewCreated.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // keep the fragment instance across configuration changes
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_contact_me, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val contactMeFragment =
            view.findViewById<RelativeLayout>(R.id.contact_me_fragment)
        // Texts for the header, hint, terms and submit button all come from ContactMeStrings.
        textBoxHeader = view.findViewById(R.id.text_box_header)
        textBoxHeader.text = labels.getMoreDetailsHeader()

        textBox = view.findViewById(R.id.text_box)
        textBox.hint = labels.getMoreDetailsHint()

        termsOfUseText = view.findViewById(R.id.terms_of_use_text)
        termsOfUseText.text = labels.getTermsOfService()

        termsOfUseLink = view.findViewById(R.id.terms_of_use_link)
        submitButton = view.findViewById(R.id.submit_button)
        submitButton.text = labels.getSubmitButtonText()

        loadingContainer = view.findViewById(R.id.loading_container)

        // With the flag off the link is GONE, so its click subscription below never receives
        // clicks.
        if (featureFlags.isTermsLinkEnabled()) {
            termsOfUseLink.text = labels.getTermsLinkButtonText()
            termsOfUseLink.movementMethod = LinkMovementMethod.getInstance()
        } else {
            termsOfUseLink.visibility = View.GONE
        }

        // click streams mapped to Unit
        RxView.clicks(termsOfUseLink).map { Unit }.subscribe { click -> onTermsClicked(click) }
        // Submit clicks reach onSubmitClicked, which either dispatches to the presenter or shows
        // the no-internet dialog.
        RxView.clicks(submitButton).map { Unit }.subscribe { click -> onSubmitClicked(click) }
    }
}
