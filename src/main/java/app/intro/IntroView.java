/*
 * The calls IntroPresenter makes on the intro screen: show pages, select a position, and finish.
 */
package app.intro;

import com.selbero.azimov.model.Intro;

import java.util.List;

import view.BaseView;

public interface IntroView extends BaseView {

    void setCurrentPage(int position);

    void finishIntro();

    void showPages(List<Intro> pages);
}
