package app.qrcode

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, signed in as Ada: her profile's "My QR code" tile (the event's profile tiles) opens the
 * barcode viewer, which shows her attendee code from the sign-in as a QR code that reads back as that code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class MyQrCodeTest {

    @Test
    fun theProfilesQrTileShowsTheAttendeesCode() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        app.tap("/my_profile?title=Profile").tap("My QR code")

        assertTrue(AppStart.waitFor { app.current().findViewById<ImageView>(R.id.qr_image)?.drawable is BitmapDrawable })
        val bitmap = (app.current().findViewById<ImageView>(R.id.qr_image)!!.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals("AZ26-7001", read.text)
    }
}
