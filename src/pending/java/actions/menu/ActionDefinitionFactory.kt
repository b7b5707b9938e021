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
import viewdefinition.element.ActionContainer
import viewdefinition.element.ButtonElement
import viewdefinition.element.ContentElement
import viewdefinition.element.ElementAttributes.Alignment
import viewdefinition.element.ElementAttributes.Layout
import viewdefinition.element.ElementAttributes.Margin
import viewdefinition.element.ElementAttributes.Padding
import viewdefinition.element.ElementAttributes.Size
import viewdefinition.element.ElementGroup
import viewdefinition.element.IconElement
import viewdefinition.element.SpinnerElement
import viewdefinition.element.TextElement

/**
 * These are the strategies used by the action view -- basically filling in specifics that deal with theme colors
 * materializing various types of buttons and icons based on that logic.
 */
class ActionDefinitionFactory(private val theme: ViewDefinitionValues): ViewDefinitionFactory {

    override fun createActionElement(
        action: Action2,
        actionViewStyle: ActionStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        // The `when` covers every ActionStyle, so adding a style will not compile until each of
        // these factories handles it.
        return when (actionViewStyle) {
            // Icon
            ActionStyle.Icon -> buildIconDefinition(this, action, viewDefinitionStyle)
            // Small
            ActionStyle.Small -> buildSmallDefinition(this, action, viewDefinitionStyle)
            // Large
            ActionStyle.Large -> buildLargeDefinition(this, action, viewDefinitionStyle)
        }
    }

    override fun createElement(
        action: Action2,
        style: ActionStyle
    ): ActionElementViewDefinition {
        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        val root = ElementGroup.Builder()

        // This variant builds only layout placeholders (ContentElement types) with no colors or
        // labels. The content is filled in elsewhere from the definition's action and style.
        when (style) {
            // Icon
            ActionStyle.Icon -> {
                root.setLayout(
                    Layout(
                        alignment = Alignment.Center
                    )
                )
                val icon = ContentElement.Builder()
                icon.setType(ContentElement.Type.Icon)
                icon.setLayout(
                    Layout(
                        alignment = Alignment.Center
                    )
                )
                root.addChild(icon)
            }
            // Small
            ActionStyle.Small -> {
                root.setLayout(
                    Layout(
                        Size.MatchParent,
                        Size.MatchParent,
                        Alignment.Center
                    )
                )
                val text = ContentElement.Builder()
                text.setType(ContentElement.Type.Button)
                text.setLayout(
                    Layout(
                        Size.MatchParent,
                        Size.MatchParent,
                        Alignment.Center
                    )
                )
                text.setPadding(
                    Padding(16, 0, 16, 0)
                )
                text.setMargin(
                    Margin(4, 0, 4, 0)
                )
                root.addChild(text)
            }
            // Large
            ActionStyle.Large -> {
                root.setLayout(
                    Layout(
                        Size.MatchParent,
                        Size.MatchParent,
                        Alignment.CenterVertical
                    )
                )

                val icon = ContentElement.Builder()
                icon.setType(ContentElement.Type.Icon)
                icon.setLayout(
                    Layout(
                        height = Size.MatchParent,
                        alignment = Alignment.CenterVertical
                    )
                )
                icon.setMargin(
                    Margin(8, 8, 8, 8)
                )
                root.addChild(icon)

                val text = ContentElement.Builder()
                text.setType(ContentElement.Type.Text)
                text.setLayout(
                    Layout(
                        Size.MatchParent,
                        Size.WrapContent
                    )
                )
                text.setMargin(
                    Margin(8, 16, 8, 16)
                )
                root.addChild(text)
            }
        }

        actionViewActionViewDefinition.setElement(root)
        actionViewActionViewDefinition.setStyle(style)
        actionViewActionViewDefinition.setAction(action)

        return actionViewActionViewDefinition.build()
    }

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
        val icon = IconElement.Builder()
        icon.setType(IconElement.Type.Icon)
        icon.setIcon(Icon.createWithResource(context, viewDefinitionStyle.icon))
        // An explicit primary color wins. Otherwise enabled icons use on-primary and disabled
        // icons fall back to primary.
        icon.setColor(viewDefinitionStyle.primaryColor ?: if(viewDefinitionStyle.enabled) theme.onPrimaryColor(context) else theme.primaryColor(context))
        icon.setLabel(viewDefinitionStyle.label)
        icon.setLayout(
            Layout(
                alignment = Alignment.Center
            )
        )
        icon.setPadding(
            Padding(8, 8, 8, 8)
        )

        /**
         * Then add a container element around that.
         */
        val container = ActionContainer.Builder()
        container.setAction(action)
        container.setEnabled(viewDefinitionStyle.enabled)
        container.addChild(icon)

        actionViewActionViewDefinition.setElement(container)
        actionViewActionViewDefinition.setStyle(actionStyle)
        actionViewActionViewDefinition.setAction(action)

        return actionViewActionViewDefinition.build()
    }

    private fun buildLargeWithIcon(context: Context, action: Action2, viewDefinitionStyle: ViewDefinitionStyle): ActionElementViewDefinition {
        val actionStyle = ActionStyle.Large

        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        val root = ElementGroup.Builder()

        root.setLayout(
            Layout(
                Size.MatchParent,
                Size.MatchParent,
                Alignment.CenterVertical
            )
        )

        val icon = IconElement.Builder()
        icon.setType(IconElement.Type.Icon)
        icon.setIcon(Icon.createWithResource(context, viewDefinitionStyle.icon))
        icon.setColor(viewDefinitionStyle.primaryColor ?: if(viewDefinitionStyle.enabled) theme.onPrimaryColor(context) else theme.primaryColor(context))
        // The label is also set on the icon, so it stays available when the text element is not
        // visible to it.
        icon.setLabel(viewDefinitionStyle.label)
        icon.setLayout(
            Layout(
                height = Size.MatchParent,
                alignment = Alignment.CenterVertical
            )
        )
        icon.setMargin(
            Margin(8, 8, 8, 8)
        )
        root.addChild(icon)

        val text = TextElement.Builder()
        text.setLabel(viewDefinitionStyle.label)

        text.setAlignment(Alignment.CenterVertical)
        text.setLayout(
            Layout(
                Size.MatchParent,
                Size.WrapContent
            )
        )
        text.setPadding(
            Padding(
                top = 16,
                bottom = 16
            )
        )
        root.addChild(text)

        // Only enabled actions are wrapped in an ActionContainer carrying the action. A disabled
        // large action renders the same group with no action container around it.
        if (viewDefinitionStyle.enabled) {
            val container = ActionContainer.Builder()
            container.setAction(action)
            container.addChild(root)
            actionViewActionViewDefinition.setElement(container)
        } else {
            actionViewActionViewDefinition.setElement(root)
        }

        actionViewActionViewDefinition.setStyle(actionStyle)
        actionViewActionViewDefinition.setAction(action)

        return actionViewActionViewDefinition.build()
    }


    private fun buildSmallWithButton(
        context: Context,
        action: Action2,
        actionViewDefinition: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        val actionStyle = ActionStyle.Small
        val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

        // Enabled actions become a button: contained when active, outlined otherwise. Disabled
        // actions get no button and carry no action on the element.
        if (actionViewDefinition.enabled) {
            val button = ButtonElement.Builder()
            button.setStyle(if (actionViewDefinition.active) ButtonElement.Style.Contained else ButtonElement.Style.Outlined)

            button.setLabel(actionViewDefinition.label)

            // The background color falls back to on-primary, and the text color to the disabled
            // color, when the style gives none.
            button.setBackgroundColor(actionViewDefinition.primaryColor ?: theme.onPrimaryColor(context))
            button.setTextColor(
                actionViewDefinition.onPrimaryColor
                    ?: theme.disabledColor(context)
            )

            button.setAction(action)

            button.setLayout(
                Layout(
                    Size.MatchParent,
                    Size.MatchParent,
                    Alignment.Center
                )
            )

            button.setPadding(
                Padding(16, 0, 16, 0)
            )
            button.setMargin(
                Margin(8, 0, 16, 0)
            )

            actionViewActionViewDefinition.setElement(button)
        } else {
            // Disabled actions are shown as plain text.
            val text = TextElement.Builder()
            text.setLabel(actionViewDefinition.label)
            // When no primary color is given, the disabled text uses the theme background color.
            text.setColor(actionViewDefinition.primaryColor ?: theme.backgroundColor(context))

            text.setLayout(
                Layout(
                    Size.MatchParent,
                    Size.WrapContent,
                    Alignment.CenterVertical
                )
            )

            text.setMargin(
                Margin(4, 0, 4, 0)
            )

            text.setAlignment(Alignment.Start)

            actionViewActionViewDefinition.setElement(text)
        }

        actionViewActionViewDefinition.setStyle(actionStyle)
        actionViewActionViewDefinition.setAction(action)

        return actionViewActionViewDefinition.build()
    }

    companion object {
        /**
         * The companion builders show a spinner icon with the label in place of the action's real
         * icon. With no Context passed in, the fallback color comes from the global Controller
         * context.
         */
        private fun buildIconDefinition(
            actionFactory: ActionDefinitionFactory,
            action: Action2,
            viewStrategy: ViewDefinitionStyle
        ): ActionElementViewDefinition {
            val style = ActionStyle.Icon
            val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

            val icon = SpinnerElement.Builder()
            icon.setType(SpinnerElement.Type.SpinnerIcon)
            icon.setLabel(viewStrategy.label)
            icon.setColor(
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getContext())
            )
            icon.setLayout(
                Layout(
                    alignment = Alignment.Center
                )
            )
            icon.setPadding(
                Padding(8, 8, 8, 8)
            )

            actionViewActionViewDefinition.setElement(icon)
            actionViewActionViewDefinition.setStyle(style)
            actionViewActionViewDefinition.setAction(action)

            return actionViewActionViewDefinition.build()
        }

        private fun buildLargeDefinition(
            actionFactory: ActionDefinitionFactory,
            action: Action2,
            viewStrategy: ViewDefinitionStyle
        ): ActionElementViewDefinition {
            val style = ActionStyle.Large
            val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

            val root = ElementGroup.Builder()
            root.setLayout(
                Layout(
                    Size.MatchParent,
                    Size.MatchParent,
                    Alignment.CenterVertical
                )
            )

            val icon = SpinnerElement.Builder()
            icon.setType(SpinnerElement.Type.SpinnerIcon)
            icon.setLabel(viewStrategy.label)
            icon.setColor(
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getContext())
            )
            icon.setPadding(
                Padding(8, 8, 8, 8)
            )
            icon.setLayout(
                Layout(
                    alignment = Alignment.Center
                )
            )
            root.addChild(icon)

            val text = TextElement.Builder()
            text.setLabel(viewStrategy.label)
            text.setColor(
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getContext())
            )
            text.setAlignment(Alignment.CenterVertical)
            // The Title type marks the large variant's label, unlike the plain text used by the
            // small variant.
            text.setType(TextElement.Type.Title)
            text.setLayout(
                Layout(
                    Size.MatchParent,
                    Size.WrapContent
                )
            )
            text.setPadding(
                Padding(
                    top = 16,
                    bottom = 16
                )
            )
            root.addChild(text)

            actionViewActionViewDefinition.setElement(root)
            actionViewActionViewDefinition.setStyle(style)
            actionViewActionViewDefinition.setAction(action)

            return actionViewActionViewDefinition.build()
        }

        private fun buildSmallDefinition(
            actionFactory: ActionDefinitionFactory,
            action: Action2,
            viewStrategy: ViewDefinitionStyle
        ): ActionElementViewDefinition {
            val style = ActionStyle.Small
            val actionViewActionViewDefinition = ActionElementViewDefinition.Builder()

            val root = ElementGroup.Builder()
            // Unlike the other variants, this root wraps its height, so the small placeholder row
            // takes only the height of its spinner and label.
            root.setLayout(
                Layout(
                    Size.MatchParent,
                    Size.WrapContent,
                    Alignment.Center
                )
            )
            root.setMargin(
                Margin(8, 0, 8, 0)
            )

            val icon = SpinnerElement.Builder()
            icon.setType(SpinnerElement.Type.SpinnerIcon)
            icon.setLabel(viewStrategy.label)
            icon.setColor(
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getContext())
            )
            icon.setPadding(
                Padding(4, 4, 4, 4)
            )
            root.addChild(icon)

            val text = TextElement.Builder()
            text.setLabel(viewStrategy.label)
            text.setColor(
                viewStrategy.primaryColor
                    ?: actionFactory.theme.textColor(Controller.getContext())
            )
            text.setAlignment(Alignment.CenterVertical)
            text.setLayout(
                Layout(
                    Size.MatchParent,
                    Size.MatchParent
                )
            )
            root.addChild(text)

            actionViewActionViewDefinition.setElement(root)
            actionViewActionViewDefinition.setStyle(style)
            actionViewActionViewDefinition.setAction(action)

            return actionViewActionViewDefinition.build()
        }
    }
}
