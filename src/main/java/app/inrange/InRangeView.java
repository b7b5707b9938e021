/*
 * View contract for the in-range screen, with ScreenState as its content type.
 */
package app.inrange;

import mvp.MvpView;

public interface InRangeView extends MvpView<ScreenState> {}
