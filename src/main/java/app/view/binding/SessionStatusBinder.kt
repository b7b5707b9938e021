/*
 * Shows a session status in a row, either as an image or as colored text. bind reads the status
 * from the data map and clears both views. A status without an image URL goes straight to the text
 * form. A status with one is loaded with Glide, and the listener sets the image's content
 * description on success or switches to the text form on failure. bindView must run first to fill
 * the lateinit view fields.
 */
package app.view.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import app.carousel.hide
import app.carousel.makeInvisible
import app.carousel.show
import app.schedule.ColorIds
import app.schedule.ViewIds
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.selbero.azimov.model.ThemeResources
import com.bumptech.glide.Glide
import status.SessionStatus

open class SessionStatusBinder : ItemBinder {

    protected lateinit var itemView: View
    protected lateinit var sessionStatusText: TextView
    protected lateinit var sessionStatusImage: ImageView



    override fun bindView(view: View) {
        itemView = view
        sessionStatusText = itemView.findViewById<TextView>(ViewIds.sessionStatusText)!!
        sessionStatusImage = itemView.findViewById<ImageView>(ViewIds.sessionStatusImage)!!
    }

    override fun bind(data: Map<String, Any>?) {
        val status = data?.get("session_status") as? SessionStatus
        bindStatus(status)
    }

    protected open fun bindStatus(status: SessionStatus?) {

        // Both views are reset so that a status from an earlier bind call is cleared; a null
        // status leaves them in this state.
        sessionStatusText.text = ""
        sessionStatusText.makeInvisible()
        sessionStatusImage.setImageDrawable(null)
        sessionStatusImage.hide()
        if (status == null) return
        // Without an image URL, show the status text; otherwise load the image.
        if (status.imageUrl == null) {
            bindSessionStatus(this, status)
        } else {
            sessionStatusImage.show()
            Glide.with(itemView)
                    .load(status.imageUrl)
                    .listener(SessionStatusImageListener(status, this))
                    .into(sessionStatusImage)
        }
    }


    companion object {

        /**
         * This is exposed as a static method for Java callers. It is used for statuses without an
         * image URL and again after an image load fails.
         */
        @JvmStatic
        fun bindSessionStatus(binder: SessionStatusBinder, status: SessionStatus) {
            applySessionStatus(binder, status)
        }

        private fun applySessionStatus(binder: SessionStatusBinder, status: SessionStatus) {
            binder.sessionStatusImage.hide()
            with(binder.sessionStatusText) {
                show()
                text = status.text

                binder.sessionStatusText.contentDescription = status.text
                // When parseColor returns null, the default text color from ColorIds is used
                // instead.
                setTextColor(
                        ThemeResources.parseColor(status.textColor)
                                ?: ThemeResources.getColorRes(context, ColorIds.defaultTextColor)
                )
            }
        }
    }

    class SessionStatusImageListener(private val status: SessionStatus,
                                     private val binder: SessionStatusBinder) :
            RequestListener<Drawable> {

        override fun onResourceReady(resource: Drawable?,
                                     model: Any?,
                                     target: Target<Drawable>?,
                                     dataSource: DataSource?,
                                     isFirstResource: Boolean): Boolean {
            // A status without its own content description falls back to its text for
            // accessibility.
            binder.sessionStatusImage.contentDescription = status.contentDescription ?: status.text
            // Returning false lets Glide continue and set the drawable on the target itself.
            return false
        }

        override fun onLoadFailed(e: GlideException?,
                                  model: Any?,
                                  target: Target<Drawable>?,
                                  isFirstResource: Boolean): Boolean {
            // On failure the image is hidden again and the status text is shown in its place.
            bindSessionStatus(binder, status)
            return false
        }

    }
}
