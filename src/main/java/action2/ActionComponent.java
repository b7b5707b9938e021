package action2;

import actions.menu.ActionDefinitionFactory;
import viewdefinition.ViewDefinitionFactory;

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

    /** The actions' views are built by the one factory over this component's theme values. */
    @Override
    public void init() {
        ViewDefinitionFactory.Companion.initialize(new ActionDefinitionFactory(createDefaultHandler()));
    }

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
