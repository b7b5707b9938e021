/*
 * Bottom sheet that previews shared content and launches a share intent. show() stores the
 * ShareData in the fragment arguments. onViewCreated then works on an IO coroutine: it reads that
 * data, resolves content through ShareManager and builds an intent through the factory. If any
 * step yields null, it shows an error snackbar and stops. Bitmap content is shown with a button
 * that starts the share and closes the sheet, and any other content starts the share at once.
 */
package app.share.preview

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.coroutineScope
import app.extensions.getComponent
import app.share.R
import app.share.ShareComponent
import app.share3.ShareIntentFactory
import app.share.manager.ShareManager
import snackbar.SnackbarBuilder
import com.pritelor.core.model.ProductCore
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import share.data.ShareData

class SharePreviewDialogFragment : BottomSheetDialogFragment() {

    /**
     * Lazy, so the component lookup runs on first use inside the coroutine, not at construction.
     */
    private val handler: ShareIntentFactory by lazy {
        ProductCore.getInstance().getComponent(ShareComponent::class).shareIntentFactory
    }
    private val shareManager: ShareManager by lazy {
        // requireContext needs an attached fragment, and lazy delays that call until the coroutine
        // first uses it.
        ProductCore.getInstance().getComponent(ShareComponent::class).shareManager(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.share_preview_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Argument reading, content resolution and intent creation run off the main thread. The
        // coroutine is tied to the fragment lifecycle.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            val shareData = arguments?.getParcelable<ShareData>(SHARE_DATA) ?: run {
                navigateOnClick(view)
                return@launch
            }
            val content = shareManager.resolveContent(shareData) ?: run {
                navigateOnClick(view)
                return@launch
            }
            val intent = handler.createShareIntent(shareData, content) ?: run {
                navigateOnClick(view)
                return@launch
            }
            // View updates, startActivity and dismiss are switched back to the main thread.
            withContext(Dispatchers.Main) {
                when (content) {
                    is Bitmap -> {
                        // Uses the fragment's current view, so the preview is skipped if the view
                        // is gone by now.
                        this@SharePreviewDialogFragment.view?.let { root ->
                            root.findViewById<ImageView>(R.id.share_preview_image)?.setImageBitmap(content)
                            root.findViewById<Button>(R.id.share_preview_button)?.setOnClickListener {
                                launchAndClose(intent, it)
                            }
                        }
                    }
                    else -> {
                        // Content that is not a Bitmap has no preview, so the share starts
                        // directly and the sheet closes.
                        startActivity(intent)
                        dismiss()
                    }
                }
            }
        }
    }

    private fun launchAndClose(shareIntent: Intent, view: View) {
        startActivity(shareIntent)
        dismiss()
    }

    private fun navigateOnClick(view: View) {
        // post moves the snackbar onto the view's UI thread, since callers run on the IO
        // dispatcher.
        view.post { SnackbarBuilder.from(view.context).message(R.string.share_error).show() }
    }

    companion object {

        /**
         * Bundle key shared by show(), which writes it, and onViewCreated, which reads it.
         */
        private const val SHARE_DATA = "share_data"

        fun show(
            fragmentManager: FragmentManager,
            shareData: ShareData
        ) {
            SharePreviewDialogFragment().apply {
                val args = Bundle().apply {
                    putParcelable(SHARE_DATA, shareData)
                }
                arguments = args
                // Tag under which the fragment manager adds this dialog.
                show(fragmentManager, "share_data_preview")
            }
        }
    }

}
