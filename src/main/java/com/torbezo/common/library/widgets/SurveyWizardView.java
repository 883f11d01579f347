/*
 * Hosts a step-by-step survey: an inflated layout supplies Back and Next buttons, a container for
 * the question view and a progress bar, and a SurveyAdapter supplies the questions. setAdapter
 * must be called before any button is pressed, since it loads the first question. Next validates
 * the current answer through the adapter, then shows the next question or tells the state listener
 * the survey is done; Back steps back unless the adapter has no previous question. The progress
 * bar follows the adapter's question index each time a question is shown.
 */
package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.torbezo.common.library.R;

public class SurveyWizardView extends LinearLayout implements View.OnClickListener {

	private Button mPrevButton;
	private Button mNextButton;
	private ViewGroup mContentViewGroup;
	private ProgressBar mProgressBar;
	private SurveyAdapter mAdapter;
	private OnSurveyStateChangeListener mStateChangeListener;
	/**
	 * goBack puts the old question back here when the adapter has no previous one, so it is not
	 * lost on a failed step back.
	 */
	private Object mCurrentSurveyQuestion;
	/**
	 * Reused as the convertView on the next getView call and passed to evaluationQuestion so the
	 * adapter reads answers from it.
	 */
	private View mCurrentView;

	public SurveyWizardView(Context context, AttributeSet attrs) {
		super (context, attrs);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sv = vi.inflate(R.layout.surveyview_view, null);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SurveyWizardView);

		// Only checked for null here; each button below gets its own getDrawable call rather than
		// sharing this one object.
		Drawable buttons = typedArray.getDrawable(R.styleable.SurveyWizardView_buttonDrawable);

		mPrevButton = (Button)sv.findViewById(R.id.buttonSurveyPrev);
		mNextButton =(Button)sv.findViewById(R.id.buttonSurveyNext);
		mPrevButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);

		// Each attribute falls back to the button's current value from the layout, so an unset
		// attribute changes nothing.
		mPrevButton.setTextColor(typedArray.getColor(R.styleable.SurveyWizardView_buttonTextColor, mPrevButton.getCurrentTextColor()));
		mNextButton.setTextColor(typedArray.getColor(R.styleable.SurveyWizardView_buttonTextColor, mNextButton.getCurrentTextColor()));
		// The attribute is read in whole pixels and applied in pixel units; the default rounds the
		// button's own size, so 28.5 px becomes 29 px.
		mPrevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelOffset(R.styleable.SurveyWizardView_buttonTextSize, Math.round(mPrevButton.getTextSize())));
		mNextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelOffset(R.styleable.SurveyWizardView_buttonTextSize, Math.round(mNextButton.getTextSize())));
		if(buttons != null){
			mPrevButton.setBackgroundDrawable(typedArray.getDrawable(R.styleable.SurveyWizardView_buttonDrawable));
			mNextButton.setBackgroundDrawable(typedArray.getDrawable(R.styleable.SurveyWizardView_buttonDrawable));
		}
		// The inflated layout fills this view; the container and progress bar are looked up in it.
		this.addView(sv, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mContentViewGroup = (ViewGroup)sv.findViewById(R.id.surveyQuestionContainer);
		mProgressBar = (ProgressBar)sv.findViewById(R.id.progressBarProgress);
		Drawable prog = typedArray.getDrawable(R.styleable.SurveyWizardView_progressBarDrawable);
		if (prog != null) {
			mProgressBar.setProgressDrawable(prog);
		}

		typedArray.recycle();
	}

	/**
	 * Sets the adapter for the survey.
	 */
	public void setAdapter(SurveyAdapter adapter) {
		mAdapter = adapter;
		// The bar's maximum is the question count, and displayQuestion sets its progress to the
		// adapter's question index.
		mProgressBar.setMax(adapter.getCount());
		// The first getNextQuestion call yields the opening question; a null result leaves the
		// container empty but still updates the progress bar.
		mCurrentSurveyQuestion = mAdapter.getNextQuestion();
		displayQuestion(mCurrentSurveyQuestion);
	}

	/**
	 * gets the current adapter for the survey.
	 */
	public SurveyAdapter getAdapter() {
		return mAdapter;
	}
	/**
	 * Sets the listener which is called whenever the state of the survey changes.
	 */
	public void setOnStateChangeListener(OnSurveyStateChangeListener listener) {
		mStateChangeListener = listener;
	}

	private void displayQuestion(Object question) {
		if (question != null) {
			// Passing the previous view lets the adapter refill it instead of building a new one.
			mCurrentView = mAdapter.getView(mCurrentView, question);
			mContentViewGroup.removeAllViews();
			mContentViewGroup.addView(mCurrentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		mProgressBar.setProgress(mAdapter.getQuestionIndex());
	}

	/**
	 * Goes back to the previous question in the survey. If there is not previous question, then it
	 * is ignored and it returns false. If there is a question to go back, then it returns true.
	 */
	public boolean goBack() {
		boolean result = false;
		// A null from getPrevQuestion means there is no earlier question, so the saved question is
		// restored and the screen is left as is.
		Object backup = mCurrentSurveyQuestion;
		mCurrentSurveyQuestion = mAdapter.getPrevQuestion();
		if (mCurrentSurveyQuestion != null) {
			displayQuestion(mCurrentSurveyQuestion);
			// Back stays usable until the adapter reports index 0; Next is re-enabled because a
			// later question now exists.
			mPrevButton.setEnabled(mAdapter.getQuestionIndex()!= 0);
			mNextButton.setEnabled(true);
			result = true;
		} else {
			mCurrentSurveyQuestion = backup;
		}
		return result;
	}

	public void resetToStart() {
		// Ends only once the adapter's getPrevQuestion returns null.
		while (goBack()) {
			// Goes back to the beginning of the survey
		}
	}

	@Override
	public void onClick(View v) {
		// Closes any soft keyboard opened by text fields in the question before the view can
		// change.
		hideKeyboard(mContentViewGroup);
		if (v.getId() == R.id.buttonSurveyNext) {
			if (mCurrentSurveyQuestion != null) {
				// The adapter must return a non-null string: an empty one means valid, and
				// anything else is the message passed to the listener.
				String errorString = mAdapter.evaluationQuestion(mCurrentView, mCurrentSurveyQuestion);
				if (errorString.equals("")) {
					mCurrentSurveyQuestion = mAdapter.getNextQuestion();
					// At the end the last question stays on screen and only the listener is told.
					if (mCurrentSurveyQuestion == null) {
						notifyEndOfSurvey();
					} else {
						displayQuestion(mCurrentSurveyQuestion);
						mNextButton.setEnabled(mCurrentSurveyQuestion != null);
						mPrevButton.setEnabled(true);
					}
				} else {
					notifyOfInvalidAnswer(errorString);
				}
			}
		} else {
			// Any click that is not Next is treated as Back.
			goBack();
		}
	}

	private void notifyOfInvalidAnswer(String error) {
		if (mStateChangeListener != null) {
			mStateChangeListener.onSurveyInvalidAnswer(error);
		}
	}

	private void notifyEndOfSurvey() {
		if (mStateChangeListener != null) {
			mStateChangeListener.onSurveyFinished(this);
		}
	}

	/**
	 * Walks the view tree depth first and asks the input manager to hide the keyboard for each
	 * EditText found, including those in nested groups.
	 */
	private void hideKeyboard(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup sublayout = (ViewGroup)view;
			for (int i = 0; i < sublayout.getChildCount(); i++) {
				View child = sublayout.getChildAt(i);
				if (child instanceof EditText) {
					InputMethodManager inputMgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(((EditText)child).getWindowToken(), 0);
				} else if  (child instanceof ViewGroup) {
					hideKeyboard(child);
				}
			}
		}
	}
}
