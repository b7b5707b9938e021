package tos

import com.pritelor.core.model.CoreModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start, the terms of service route shows the terms until they are accepted;
 * the user's Agree keeps the acceptance, and the terms are no longer asked for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class TermsOfServiceTest {

    @Test
    fun agreeingToTheTermsKeepsTheirAcceptance() {
        val app = AppStart.launch()
        val route = CoreModel.getInstance().getFeature(TermsOfServiceRoute::class.java)
        assertTrue(route.createUseCase().shouldShowTerms())

        app.tap("/terms_of_service")
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("#btn_agree \"Agree\"") } })
        app.tap("Agree")
        assertFalse(route.createUseCase().shouldShowTerms())
    }
}
