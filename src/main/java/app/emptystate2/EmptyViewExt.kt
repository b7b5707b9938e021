/*
 * Fills the first state view of an EmptyView with an optional image, title, description and action
 * button, hiding each part whose value is missing. It then switches the EmptyView to that state
 * and makes it visible.
 */
package app.emptystate2

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.selbero.azimov.view.emptyview.EmptyView
import com.selbero.azimov.R

internal fun EmptyView.bindEmptyView(
  image: Drawable?,
  titleRes: String?,
  descriptionString: String?,
  descriptionButtonText: String?,
  callback: View.OnClickListener?
) {
  // With no view for state 0 the call returns before touching any visibility or state.
  val view = getStateView(0) ?: return
  val imageView = view.findViewById<View>(R.id.empty_image) as ImageView
  val titleView = view.findViewById<View>(R.id.empty_title) as TextView
  val descriptionView = view.findViewById<View>(R.id.empty_subtitle) as TextView
  val descriptionButton = view.findViewById<View>(R.id.empty_button) as Button

  if (image == null) {
    imageView.visibility = View.GONE
  } else {
    imageView.setImageDrawable(image)
    imageView.visibility = View.VISIBLE
  }

  // TextUtils.isEmpty treats both null and an empty string as missing, so either one hides the
  // view.
  if (TextUtils.isEmpty(titleRes)) {
    titleView.visibility = View.GONE
  } else {
    titleView.text = titleRes
    titleView.visibility = View.VISIBLE
  }

  if (TextUtils.isEmpty(descriptionString)) {
    descriptionView.visibility = View.GONE
  } else {
    descriptionView.text = descriptionString
    descriptionView.visibility = View.VISIBLE
  }

  if (TextUtils.isEmpty(descriptionButtonText)) {
    descriptionButton.visibility = View.GONE
  } else {
    descriptionButton.text = descriptionButtonText
    descriptionButton.visibility = View.VISIBLE
    // The listener is attached only when the button is shown; a hidden button keeps whatever
    // listener it already had.
    descriptionButton.setOnClickListener(callback)
  }

  setState(0)
  visibility = View.VISIBLE
}
