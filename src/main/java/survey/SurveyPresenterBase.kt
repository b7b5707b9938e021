/*
 * Declares the abstract base for survey presenters and fixes their view type to SurveyView.
 */
package survey

import presenter.BasePresenter

internal abstract class SurveyPresenterBase : BasePresenter<SurveyView>()
