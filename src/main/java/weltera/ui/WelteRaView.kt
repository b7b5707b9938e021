/*
 * Adds the prompt and fallback renderers the presenter calls; the data, loading and content calls
 * come from MvpView.
 */
package weltera.ui

import android.graphics.drawable.Drawable
import mvp.MvpView

interface WelteRaView : MvpView<List<WelteRaViewModel>> {

  fun renderPrompt(
    image: Drawable?,
    title: String?,
    subtitle: String?,
    category: String
  )

  fun renderFallback(
    image: Drawable?,
    title: String?,
    subtitle: String?,
    category: String
  )
}
