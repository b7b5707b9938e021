/*
 * Bus message telling IntroPresenter to advance; reload skips re-collecting the visible pages.
 */
package app.intro;

class PageEvent {

    final boolean reload;

    PageEvent(boolean reload) {
        this.reload = reload;
    }
}
