package signals;

/** Posted on the app's EventBus once the signed-in user's roles are synced. */
public class UserChangedEvent {
}
