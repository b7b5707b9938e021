package app.sync

import app.api.ApiEndpoint
import com.selbero.azimov.Controller
import com.selbero.azimov.model.FileCacher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths

/**
 * A session's document, as a user reaches it: the session's details (the link a schedule row
 * opens), its Documents section; a tap on the document downloads it (DocumentDownloader, through
 * the section's document row) from the backend stand-in, which serves the file from its data, into
 * the app's cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class DocumentDownloadTest {

    @Test
    fun aSessionsDocumentDownloadsFromItsDetails() {
        val app = AppStart.launch().tap("/event?serial=1001").tap("Simple systems.pdf")
        val url = ApiEndpoint.getBaseUrl() + "/files/documents/simple-systems.pdf"
        var file: File? = null
        AppStart.waitFor { file = FileCacher(Controller.getAppContext(), url, false, "pdf", "Simple systems.pdf").takeIf { it.isCached }?.file; file != null }
        assertNotNull("downloaded: " + app.screen(), file)
        val served = Paths.get("stubs/backend/data/files/documents/simple-systems.pdf").let { if (Files.exists(it)) it else Paths.get("../$it") }
        assertArrayEquals(Files.readAllBytes(served), file!!.readBytes())
    }
}
