package forum;

/**
 * Posted on the event bus when a forum message was sent, so open screens refresh their titles.
 */
public class ForumEvent {
}
