package app.core;

import app.components.Component;

/**
 * Marker interface adding no members to the Component contract it extends.
 */
public interface Contract extends Component {
}
