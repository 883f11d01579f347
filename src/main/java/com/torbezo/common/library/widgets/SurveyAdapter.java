package com.torbezo.common.library.widgets;

import android.view.View;

public interface SurveyAdapter {
	/**
	 * Returns the next question, or null if there is none.
	 */
	public Object getNextQuestion();

	/**
	 * returns the item for the previous question. If there is not previous question, then it should return null.
	 */
	public Object getPrevQuestion();

	/**
	 * Creates the view for a particular question. Take the convertView and just keep setting the answer and attributes
	 * for a minor performance increase.
	 */
	public View getView(View convertView, Object surveyQuestion);

	/**
	 * Validates whether this question is answered correctly. If it is not, then it returns a message why this question
	 * is not valid.
	 * @return the empty string if it is valid data, otherwise the error message.
	 */
	public String evaluationQuestion(View view, Object surveyQuestion);

	/**
	 * Gets the current question index.
	 */
	public int getQuestionIndex();

	/**
	 * Gets the number of questions in the survey.
	 */
	public int getCount();
}
