/*
 * Groups the media controller under LifecycleHooks and adds no members of its own.
 */
package app.media;

import app.ui.details.LifecycleHooks;

public interface MediaControllerContract extends LifecycleHooks {
}
