package drawer;

/**
 * Posted on the event bus to open, close or toggle the drawer on one side (a Gravity); the side
 * stays unlocked (DrawerController).
 */
public class DrawerRequest {

    public enum Action { open, close, toggle }

    public final int gravity;
    public final Action action;
    public final boolean locked;

    public DrawerRequest(int gravity, Action action) {
        this.gravity = gravity;
        this.action = action;
        this.locked = false;
    }
}
