/*
 * Returns a new PushComponent from each createComponent call for the rich push screen.
 */
package app.push

import components.PushComponent
import push.RichPushMessageScreen

class MainComponentFactory : RichPushMessageScreen() {
    override fun createComponent() = PushComponent()
}
