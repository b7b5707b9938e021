package action2;

import action3.ActionRegistry;
import actions.integration.domain.ActionInvocationUseCase;
import app.modules.BaseComponent;
import viewdefinition.ViewDefinitionValues;

/**
 * The app component of the actions: the registry of the action types, and what invokes the
 * actions and shows their views.
 */
public interface ActionRegistryHolder extends BaseComponent {
    ActionRegistry getRegistry();

    ActionInvocationUseCase createDialogFactory();

    ActionInvocationUseCase getActionInvoker();

    ViewDefinitionValues createDefaultHandler();
}
