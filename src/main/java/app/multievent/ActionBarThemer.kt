/*
 * Themes an activity's support action bar from MultiEventStyles. With no icon the style's
 * background is used alone; with one, a LayerDrawable stacks the background under the icon. Bitmap
 * icons are shrunk to fit the screen and centered, while other icon types are left out, leaving
 * only the background layer. Without a support action bar nothing changes.
 */
package app.multievent

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import app.theme2.Theme
import c7.Themer
import kotlin.math.min

class ActionBarThemer(private val megTheme: MultiEventStyles): Themer<AppCompatActivity, Theme> {
    /**
     * Takes the smaller of the height and width ratios so the bitmap fits both. Example: a
     * 2000x1000 bitmap on a 1080x1920 screen gives 1.92 and 0.54, so scale 0.54 and a 1080x540
     * result.
     */
    private fun scaleToScreen(bitmap: Bitmap): Bitmap {
        val scale = min(
            Resources.getSystem().displayMetrics.heightPixels / bitmap.height.toDouble(),
            Resources.getSystem().displayMetrics.widthPixels / bitmap.width.toDouble()
        )

        val matrix = Matrix()
        // When the bitmap already fits, source and destination rects match, so the matrix stays
        // identity and the bitmap is never enlarged.
        if (scale > 1) {
            matrix.setRectToRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        } else {
            matrix.setRectToRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
                RectF(0f, 0f, (bitmap.width * scale).toFloat(), (bitmap.height * scale).toFloat()),
                Matrix.ScaleToFit.CENTER
            )
        }

        return Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
    }

    override fun apply(themeable: AppCompatActivity, theme: Theme) {
        themeable.supportActionBar?.run {
            val backgroundDrawable = megTheme.getActionBarBackground(themeable)
            val icon = megTheme.getMultiEventIcon(themeable)
            if (icon != null) {
                val layerDrawable = LayerDrawable(arrayOf<Drawable>())
                layerDrawable.addLayer(backgroundDrawable)
                if (icon is BitmapDrawable) {
                    val scaled =  BitmapDrawable(
                        Resources.getSystem(),
                        scaleToScreen(icon.bitmap)
                    )
                    // Centering keeps the icon at its own size in the middle rather than stretched
                    // over the bar.
                    scaled.gravity = Gravity.CENTER

                    layerDrawable.addLayer(scaled)
                }

                setBackgroundDrawable(layerDrawable)
                // With an icon, the home icon is hidden and the up arrow shown.
                setDisplayShowHomeEnabled(false)
                setDisplayHomeAsUpEnabled(true)
            } else {
                // make our background
                setBackgroundDrawable(backgroundDrawable)
            }
        }
    }
}
