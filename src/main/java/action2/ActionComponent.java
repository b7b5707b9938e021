package action2;

import action3.ActionRegistry;
import actions.integration.domain.ActionInvocationUseCase;
import actions.menu.ActionThemeDimens;
import viewdefinition.ViewDefinitionValues;

/**
 * The app's action component (the "ActionComponent" its users log about): one registry of the
 * action types, which the reminders and interests register into, and the use case that invokes
 * their actions through it.
 */
public class ActionComponent implements ActionRegistryHolder {
    private final ActionRegistry registry = new ActionRegistry();
    private final ActionInvocationUseCase invoker = new ActionInvocationUseCase(registry);

    @Override
    public ActionRegistry getRegistry() {
        return registry;
    }

    @Override
    public ActionInvocationUseCase createDialogFactory() {
        return invoker;
    }

    @Override
    public ActionInvocationUseCase getActionInvoker() {
        return invoker;
    }

    @Override
    public ViewDefinitionValues createDefaultHandler() {
        return new ActionThemeDimens();
    }
}
