/*
 * Tests ProgressActionElement's progress builder in two ways. In the first, it goes through an
 * ActionElementViewDefinition bound to an ActionItemView, and the built bar becomes the view's
 * child. In the second, build is called directly and rejects a value outside the allowed range.
 */
package actions.menu

import action3.Action2
import action3.ActionStyle
import action3.ActionType
import android.widget.ProgressBar
import app.ui.element.ProgressActionElement
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import viewdefinition.ActionElementViewDefinition

/**
 * A determinate progress bar is built with its progress, which the action's view shows; a progress
 * outside 0..100 is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProgressElementTest {
    private object UploadType : ActionType {
        override val name = "upload"
    }

    private object Upload : Action2 {
        override val model = ObjectIdentifier(ObjectType("session"), "7")
        override val type: ActionType = UploadType
    }

    /**
     * bar returns the builder without building it. The first test hands it to addChild, and the
     * second calls build itself so that the range check's exception is thrown inside assertThrows.
     */
    private fun bar(value: Int) = ProgressActionElement.ProgressBuilder().apply {
        type = ProgressActionElement.ProgressType.BarDeterminate
        altText = "Uploading"
        progress = value
    }

    @Test
    fun aDeterminateBarShowsItsProgress() {
        val definition = ActionElementViewDefinition.Builder().apply {
            action = Upload
            style = ActionStyle.Small
            addChild(bar(40))
        }.build()
        val view = ActionItemView(RuntimeEnvironment.getApplication())
        view.setViewDefinition(definition)

        // Index 0 is the bar because the definition was given this single child.
        assertEquals(40, (view.getChildAt(0) as ProgressBar).progress)
    }

    @Test
    fun aProgressOutsideItsRangeIsRefused() {
        // 101 is one past the upper end of 0..100.
        assertThrows(IllegalArgumentException::class.java) { bar(101).build() }
    }
}
