package com.torbezo.common.library.widgets;

/**
 * Told by a SurveyWizardView when an answer is refused and when the last question is answered.
 */
public interface OnSurveyStateChangeListener {

	void onSurveyInvalidAnswer(String error);

	/**
	 * Gets the wizard view whose last question was just answered.
	 */
	void onSurveyFinished(SurveyWizardView surveyView);
}
