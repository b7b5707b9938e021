/*
 * Lets PageActionPresenter ask its page fragment to refill the user name in the title.
 */
package app.intro;

import view.BaseView;

public interface IntroPageView extends BaseView {

    void updateUserName();
}
