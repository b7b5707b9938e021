/*
 * Turns an action and its style settings into an ActionElementViewDefinition tree for one of three
 * ActionStyle values: Icon, Small or Large. createActionElement routes to the companion builders,
 * which build around a spinner-type progress element, adding label text for Small and Large.
 * createElement builds a bare layout of typed placeholders. createElementWithContext routes to the
 * instance builders, which load the icon resource through the given Context and choose clickable
 * containers, buttons or plain text from the enabled and active flags. Fallback colors come from
 * the ViewDefinitionValues given to the constructor, and every path ends by setting style and
 * action on the builder and calling build.
 */
package actions.menu

import action3.Action2
import action3.ActionStyle
import android.content.Context
import android.graphics.drawable.Icon
import com.selbero.azimov.Controller
import viewdefinition.ActionElementViewDefinition
import viewdefinition.ViewDefinitionFactory
import viewdefinition.ViewDefinitionStyle
import viewdefinition.ViewDefinitionValues
import app.ui.element.ActionElement.Gravity as Alignment
import app.ui.element.ActionElement.LayoutSpec as Layout
import app.ui.element.ActionElement.MarginSpec as Margin
import app.ui.element.ActionElement.Padding
import app.ui.element.ActionElement.Size
import app.ui.element.ButtonActionElement as ButtonElement
import app.ui.element.ClickableActionElement as ActionContainer
import app.ui.element.ImageActionElement as IconElement
import app.ui.element.LinearDefinition as ElementGroup
import app.ui.element.PlaceHolderActionElement as ContentElement
import app.ui.element.ProgressActionElement as SpinnerElement
import app.ui.element.TextActionElement as TextElement

/**
 * These are the strategies used by the action view -- basically filling in specifics that deal with theme colors
 * materializing various types of buttons and icons based on that logic.
 */
class ActionDefinitionFactory(private val theme: ViewDefinitionValues): ViewDefinitionFactory {

    /**
     * Takes no Context, so the companion builders it calls read fallback colors through
     * Controller.getAppContext() instead. The definition returned always carries the same
     * ActionStyle that was passed in.
     */
    override fun createActionElement(
        action: Action2,
        actionViewStyle: ActionStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        // The when is used as an expression with no else branch, so it must stay exhaustive: a new
        // ActionStyle value will not compile until a branch is added here and in
        // createElementWithContext and createElement.
        return when (actionViewStyle) {
            // Icon
            ActionStyle.Icon -> buildIconDefinition(this, action, viewDefinitionStyle)
            // Small
            ActionStyle.Small -> buildSmallDefinition(this, action, viewDefinitionStyle)
            // Large
            ActionStyle.Large -> buildLargeDefinition(this, action, viewDefinitionStyle)
        }
    }

    /**
     * Produces only a layout skeleton. Each child is a PlaceHolderBuilder given a type (Icon,
     * Button or Text) plus layout, padding and margin. No label, image, color or click target is
     * set on any element; the action is attached only to the definition itself.
     */
    override fun createElement(
        action: Action2,
        style: ActionStyle
    ): ActionElementViewDefinition {
        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        val root = ElementGroup.LinearBuilder()

        // Icon gets one centered Icon placeholder. Small gets one Button placeholder that fills
        // the parent. Large gets an Icon placeholder followed by a Text placeholder, in that child
        // order.
        when (style) {
            // Icon
            ActionStyle.Icon -> {
                root.layout = (
                    Layout(
                        gravity = Alignment.Center
                    )
                )
                val icon = ContentElement.PlaceHolderBuilder()
                icon.type = ContentElement.PlaceHolderType.Icon
                icon.layout = (
                    Layout(
                        gravity = Alignment.Center
                    )
                )
                root.addChild(icon)
            }
            // Small
            ActionStyle.Small -> {
                root.layout = (
                    Layout(
                        Size.MatchParent,
                        Size.MatchParent,
                        Alignment.Center
                    )
                )
                val text = ContentElement.PlaceHolderBuilder()
                text.type = ContentElement.PlaceHolderType.Button
                text.layout = (
                    Layout(
                        Size.MatchParent,
                        Size.MatchParent,
                        Alignment.Center
                    )
                )
                text.padding = (
                    Padding(16, 0, 16, 0)
                )
                text.margin = (
                    Margin(4, 0, 4, 0)
                )
                root.addChild(text)
            }
            // Large
            ActionStyle.Large -> {
                root.layout = (
                    Layout(
                        Size.MatchParent,
                        Size.MatchParent,
                        Alignment.CenterVertical
                    )
                )

                val icon = ContentElement.PlaceHolderBuilder()
                icon.type = ContentElement.PlaceHolderType.Icon
                icon.layout = (
                    Layout(
                        height = Size.MatchParent,
                        gravity = Alignment.CenterVertical
                    )
                )
                icon.margin = (
                    Margin(8, 8, 8, 8)
                )
                root.addChild(icon)

                val text = ContentElement.PlaceHolderBuilder()
                text.type = ContentElement.PlaceHolderType.Text
                text.layout = (
                    Layout(
                        Size.MatchParent,
                        Size.WrapContent
                    )
                )
                text.margin = (
                    Margin(8, 16, 8, 16)
                )
                root.addChild(text)
            }
        }

        // The root is added after the when, so all three branches share the same finishing steps;
        // each branch only fills in root and its children.
        actionViewActionViewDefinition.addChild(root)
        actionViewActionViewDefinition.style = style
        actionViewActionViewDefinition.action = action

        return actionViewActionViewDefinition.build()
    }

    /**
     * The context is needed here for Icon.createWithResource and for the theme color lookups,
     * which the context-free createActionElement path cannot do.
     */
    override fun createElementWithContext(
        context: Context,
        action: Action2,
        actionViewStyle: ActionStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return when (actionViewStyle) {
            // Icon
            ActionStyle.Icon -> buildIconWithResource(context, action, viewDefinitionStyle)
            // Small
            ActionStyle.Small -> buildSmallWithButton(context, action, viewDefinitionStyle)
            // Large
            ActionStyle.Large -> buildLargeWithIcon(context, action, viewDefinitionStyle)
        }
    }

    /**
     * Builds a single resource icon and always wraps it in a clickable container, even when the
     * action is disabled; the enabled flag only switches tapping on or off. buildLargeWithIcon
     * handles the disabled case differently.
     */
    private fun buildIconWithResource(
        context: Context,
        action: Action2,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        val actionStyle = ActionStyle.Icon
        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        /**
         * Start with the icon element.
         */
        val icon = IconElement.ImageBuilder()
        icon.imageType = IconElement.ImageType.Icon
        icon.image = Icon.createWithResource(context, viewDefinitionStyle.icon)
        // Tint precedence: the style's own primaryColor wins. If it is null, an enabled action
        // uses theme.onPrimaryColor and a disabled one uses theme.primaryColor. For example,
        // primaryColor null with enabled false gives theme.primaryColor(context).
        icon.tint = viewDefinitionStyle.primaryColor ?: if(viewDefinitionStyle.enabled) theme.onPrimaryColor(context) else theme.primaryColor(context)
        icon.altText = viewDefinitionStyle.label
        icon.layout = (
            Layout(
                gravity = Alignment.Center
            )
        )
        icon.padding = (
            Padding(8, 8, 8, 8)
        )

        /**
         * Then add a container element around that.
         */
        val container = ActionContainer.ClickableBuilder()
        // The container holds the action for taps, and the definition below also carries the same
        // action.
        container.clickableAction = action
        // A disabled action still gets a container, with tapping turned off rather than the
        // container being left out.
        container.tappingEnabled = viewDefinitionStyle.enabled
        container.addChild(icon)

        actionViewActionViewDefinition.addChild(container)
        actionViewActionViewDefinition.style = actionStyle
        actionViewActionViewDefinition.action = action

        return actionViewActionViewDefinition.build()
    }

    /**
     * Builds a row holding a resource icon and a label. Clickability comes from wrapping the whole
     * row, not the icon alone.
     */
    private fun buildLargeWithIcon(context: Context, action: Action2, viewDefinitionStyle: ViewDefinitionStyle): ActionElementViewDefinition {
        val actionStyle = ActionStyle.Large

        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        val root = ElementGroup.LinearBuilder()

        root.layout = (
            Layout(
                Size.MatchParent,
                Size.MatchParent,
                Alignment.CenterVertical
            )
        )

        val icon = IconElement.ImageBuilder()
        icon.imageType = IconElement.ImageType.Icon
        icon.image = Icon.createWithResource(context, viewDefinitionStyle.icon)
        // Uses the same tint precedence as buildIconWithResource: the style color first, then
        // onPrimary when enabled, otherwise the theme primary color.
        icon.tint = viewDefinitionStyle.primaryColor ?: if(viewDefinitionStyle.enabled) theme.onPrimaryColor(context) else theme.primaryColor(context)
        icon.altText = viewDefinitionStyle.label
        icon.layout = (
            Layout(
                height = Size.MatchParent,
                gravity = Alignment.CenterVertical
            )
        )
        icon.margin = (
            Margin(8, 8, 8, 8)
        )
        root.addChild(icon)

        // No tint is set on this text, so its color is left to the text builder's default. The
        // Small and companion variants set it explicitly.
        val text = TextElement.TextBuilder()
        text.text = viewDefinitionStyle.label

        text.textGravity = Alignment.CenterVertical
        text.layout = (
            Layout(
                Size.MatchParent,
                Size.WrapContent
            )
        )
        text.padding = (
            Padding(
                top = 16,
                bottom = 16
            )
        )
        root.addChild(text)

        // When enabled, a clickable container wraps the whole root, so a tap anywhere on the icon
        // or text triggers the action. When disabled, the root is added directly with no clickable
        // container at all.
        if (viewDefinitionStyle.enabled) {
            val container = ActionContainer.ClickableBuilder()
            container.clickableAction = action
            container.addChild(root)
            actionViewActionViewDefinition.addChild(container)
        } else {
            actionViewActionViewDefinition.addChild(root)
        }

        actionViewActionViewDefinition.style = actionStyle
        actionViewActionViewDefinition.action = action

        return actionViewActionViewDefinition.build()
    }


    /**
     * Enabled actions become a button and disabled ones become plain text. The button path is the
     * only one that uses the active flag.
     */
    private fun buildSmallWithButton(
        context: Context,
        action: Action2,
        actionViewDefinition: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        val actionStyle = ActionStyle.Small
        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        if (actionViewDefinition.enabled) {
            val button = ButtonElement.ButtonBuilder()
            // Active is read only for enabled actions: active gives a Contained button, and
            // inactive gives an Outlined one.
            button.type = if (actionViewDefinition.active) ButtonElement.ButtonStyle.Contained else ButtonElement.ButtonStyle.Outlined

            button.text = actionViewDefinition.label

            // Falls back to theme.onPrimaryColor when the style gives no primaryColor.
            button.color = actionViewDefinition.primaryColor ?: theme.onPrimaryColor(context)
            // The on-color falls back to the theme's disabled color, not an on-primary value, when
            // onPrimaryColor is null.
            button.onColor = (
                actionViewDefinition.onPrimaryColor
                    ?: theme.disabledColor(context)
            )

            // The button holds the action itself, so no ClickableBuilder wrapper is used on this
            // path.
            button.action = action

            button.layout = (
                Layout(
                    Size.MatchParent,
                    Size.MatchParent,
                    Alignment.Center
                )
            )

            button.padding = (
                Padding(16, 0, 16, 0)
            )
            button.margin = (
                Margin(8, 0, 16, 0)
            )

            actionViewActionViewDefinition.addChild(button)
        } else {
            // Disabled actions are shown as plain text.
            val text = TextElement.TextBuilder()
            text.text = actionViewDefinition.label
            // When no primary color is given, the disabled text uses the theme disabled color.
            text.tint = actionViewDefinition.primaryColor ?: theme.disabledColor(context)

            text.layout = (
                Layout(
                    Size.MatchParent,
                    Size.WrapContent,
                    Alignment.CenterVertical
                )
            )

            text.margin = (
                Margin(4, 0, 4, 0)
            )

            // The layout centers the text vertically, while the text itself is start-aligned
            // within it.
            text.textGravity = Alignment.Start

            actionViewActionViewDefinition.addChild(text)
        }

        actionViewActionViewDefinition.style = actionStyle
        actionViewActionViewDefinition.action = action

        return actionViewActionViewDefinition.build()
    }

    /**
     * The builders are private and are reached only through createActionElement. The companion has
     * no instance, so each builder takes the factory explicitly; being in the same class, it can
     * still read the private theme.
     */
    companion object {
        /**
         * Produces a single spinner element added straight to the definition, with no root group
         * and no clickable container, so this definition has no tap target.
         */
        private fun buildIconDefinition(
            actionFactory: ActionDefinitionFactory,
            action: Action2,
            viewStrategy: ViewDefinitionStyle
        ): ActionElementViewDefinition {
            val style = ActionStyle.Icon
            val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

            val icon = SpinnerElement.ProgressBuilder()
            icon.type = SpinnerElement.ProgressType.SpinnerIcon
            icon.altText = viewStrategy.label
            // Uses the style's primaryColor, or else the theme text color resolved against
            // Controller.getAppContext(). All three companion builders use this same fallback.
            icon.color = (
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getAppContext())
            )
            icon.layout = (
                Layout(
                    gravity = Alignment.Center
                )
            )
            icon.padding = (
                Padding(8, 8, 8, 8)
            )

            actionViewActionViewDefinition.addChild(icon)
            actionViewActionViewDefinition.style = style
            actionViewActionViewDefinition.action = action

            return actionViewActionViewDefinition.build()
        }

        /**
         * Builds a spinner followed by a Title-type label in a vertically centered row. Both
         * children share the same color fallback, and there is no clickable wrapper.
         */
        private fun buildLargeDefinition(
            actionFactory: ActionDefinitionFactory,
            action: Action2,
            viewStrategy: ViewDefinitionStyle
        ): ActionElementViewDefinition {
            val style = ActionStyle.Large
            val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

            val root = ElementGroup.LinearBuilder()
            root.layout = (
                Layout(
                    Size.MatchParent,
                    Size.MatchParent,
                    Alignment.CenterVertical
                )
            )

            val icon = SpinnerElement.ProgressBuilder()
            icon.type = SpinnerElement.ProgressType.SpinnerIcon
            icon.altText = viewStrategy.label
            icon.color = (
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getAppContext())
            )
            icon.padding = (
                Padding(8, 8, 8, 8)
            )
            icon.layout = (
                Layout(
                    gravity = Alignment.Center
                )
            )
            root.addChild(icon)

            val text = TextElement.TextBuilder()
            text.text = viewStrategy.label
            text.tint = (
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getAppContext())
            )
            text.textGravity = Alignment.CenterVertical
            // Title is set only in the Large companion variant; the Small one leaves the text type
            // at its default.
            text.type = TextElement.TextType.Title
            text.layout = (
                Layout(
                    Size.MatchParent,
                    Size.WrapContent
                )
            )
            text.padding = (
                Padding(
                    top = 16,
                    bottom = 16
                )
            )
            root.addChild(text)

            actionViewActionViewDefinition.addChild(root)
            actionViewActionViewDefinition.style = style
            actionViewActionViewDefinition.action = action

            return actionViewActionViewDefinition.build()
        }

        /**
         * Builds a compact row of a spinner and its label. Unlike Large, the root only wraps its
         * content in height and carries its own margin.
         */
        private fun buildSmallDefinition(
            actionFactory: ActionDefinitionFactory,
            action: Action2,
            viewStrategy: ViewDefinitionStyle
        ): ActionElementViewDefinition {
            val style = ActionStyle.Small
            val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

            val root = ElementGroup.LinearBuilder()
            root.layout = (
                Layout(
                    Size.MatchParent,
                    Size.WrapContent,
                    Alignment.Center
                )
            )
            root.margin = (
                Margin(8, 0, 8, 0)
            )

            val icon = SpinnerElement.ProgressBuilder()
            icon.type = SpinnerElement.ProgressType.SpinnerIcon
            icon.altText = viewStrategy.label
            icon.color = (
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getAppContext())
            )
            // This padding is half the padding used by the Icon and Large spinners.
            icon.padding = (
                Padding(4, 4, 4, 4)
            )
            // No layout is set on this spinner, unlike the other two variants, so it keeps the
            // builder's default layout.
            root.addChild(icon)

            val text = TextElement.TextBuilder()
            text.text = viewStrategy.label
            text.tint = (
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getAppContext())
            )
            text.textGravity = Alignment.CenterVertical
            text.layout = (
                Layout(
                    Size.MatchParent,
                    Size.MatchParent
                )
            )
            // The text fills the row in both directions, so it takes whatever space the spinner
            // leaves.
            root.addChild(text)

            actionViewActionViewDefinition.addChild(root)
            actionViewActionViewDefinition.style = style
            actionViewActionViewDefinition.action = action

            return actionViewActionViewDefinition.build()
        }
    }
}
