package app.intro;

import contract.BaseView;

public interface IntroPageView extends BaseView {

    void updateUserName();
}
