/*
 * Draws a thin horizontal bar with a full-width background line and a one-page-wide selector that
 * slides along it as a linked pager scrolls. The pager calls the OnPageChangeListener methods,
 * which store the page index and scroll offset that onDraw turns into the selector's position,
 * then pass each event on to an optional second listener. A FadeAnimation lowers the shared mAlpha
 * after scrolling stops or after setCurrentPageIndex, and a new scroll clears it and restores full
 * opacity.
 */
package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbezo.common.library.R;

public class PageIndicatorView extends View implements OnPageChangeListener {
	private static final int DEFAULT_SELECTOR_HEIGHT_DP = 2;
	private Paint mPaint;
	private int mIndicatorStrokeColor = Integer.parseInt("44b0d7", 16);
	private int mBackgroundColor = Color.LTGRAY;
	private android.support.v4.view.ViewPager mViewPager;
	/**
	 * Last state from onPageScrollStateChanged, which onPageSelected checks so it only moves the
	 * selector when no scroll is in progress.
	 */
	private int mViewPagerScrollState;
	private int mWidth;
	private int mHeight;
	private int mIndicatorStrokeWidth;
	private int mPageCount = 3;
	private int mCurrentPage = 1;
	/**
	 * Selector opacity from 0 to 1, lowered by FadeAnimation and reset to 1 by scrolling or
	 * selection; onDraw scales it to 0 to 255.
	 */
	private float mAlpha = 1.0f;
	private float mCurrentPageOffsetPercentage = 0;

	private OnPageChangeListener mPageChangeListener;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super (context, attrs);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Desired width defaults to the full screen width; onMeasure lets the parent's spec narrow
		// it.
		mWidth = metrics.widthPixels;
		// Example: at density 2.0, 2 dp gives a 4 px stroke; with 3 px top and bottom padding the
		// desired height becomes 10 px.
		mHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SELECTOR_HEIGHT_DP, metrics));
		mIndicatorStrokeWidth = mHeight;
		mHeight += getPaddingTop() + getPaddingBottom();
		mPaint = new Paint();
		mPaint.setStrokeWidth(mIndicatorStrokeWidth);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
		mBackgroundColor = typedArray.getColor(R.styleable.PageIndicatorView_backgroundColor, mBackgroundColor);
		mIndicatorStrokeColor = typedArray.getColor(R.styleable.PageIndicatorView_indicatorColor, mIndicatorStrokeColor);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float offsetPercentage = mCurrentPageOffsetPercentage;
		int position = mCurrentPage;
		// Past halfway the selector is counted from the next page with a negative offset; page 1
		// at 0.7 becomes page 2 at -0.3, the same left edge of 1.7 page widths.
		if (mCurrentPageOffsetPercentage > 0.5f) {
			offsetPercentage = mCurrentPageOffsetPercentage - 1.0f;
			position++;
		}
		// Draw the background line.
		mPaint.setColor(mBackgroundColor);
		mPaint.setAlpha(255);
		// Drawing at half the stroke width below the top padding puts the stroke's top edge on the
		// padding line.
		canvas.drawLine(getPaddingLeft(), mIndicatorStrokeWidth / 2 + getPaddingTop(), getWidth() - getPaddingRight(),
				mIndicatorStrokeWidth / 2 + getPaddingTop(), mPaint);

		// Each page owns an equal slice of the inner width; 300 px with no padding and 3 pages
		// gives 100 px, so page 1 spans 100 to 200.
		float pageWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / mPageCount;
		float left = pageWidth * position;
		left += pageWidth * offsetPercentage;

		// Create the selector line
		mPaint.setColor(mIndicatorStrokeColor);
		mPaint.setAlpha(Math.round(255.0f * mAlpha));
		canvas.drawLine(
				left + getPaddingLeft(),
				mIndicatorStrokeWidth / 2 + getPaddingTop(),
				left + getPaddingLeft() + pageWidth,
				mIndicatorStrokeWidth / 2 + getPaddingTop(),
				mPaint);
	}

	public void setTotalPages(int pages) {
		mPageCount = pages;
		invalidate();
	}

	public void setCurrentPageIndex(int pageIndex) {
		mCurrentPage = pageIndex;
		mAlpha = 1.0f;
		// Shows the selector fully for one second, then fades it out over half a second; the
		// Runnable is posted to the view's message queue.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				FadeAnimation aniFade = new FadeAnimation();
				aniFade.setDuration(500);
				startAnimation(aniFade);
			}
		}, 1000);
	}

	/**
	 * Links the ViewPager to the PageIndicator.
	 */
	public void setViewPager(android.support.v4.view.ViewPager pager) {
		mViewPager = pager;
		// This replaces any listener already on the pager, so other code needing page events
		// should register through setOnPageChangeListener here, which forwards them. The pager
		// must already have an adapter, whose count becomes the number of slices.
		mViewPager.setOnPageChangeListener(this);
		mPageCount = mViewPager.getAdapter().getCount();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = getMeasurement(widthSpec,mWidth);
		int height = getMeasurement(heightSpec,mHeight);
		setMeasuredDimension(width,height);
	}

	/**
	 * Resolves one dimension: AT_MOST caps the desired size, EXACTLY takes the spec, and anything
	 * else keeps the desired size; desired 1080 under AT_MOST 720 gives 720.
	 */
	private int getMeasurement(int spec, int size) {

		int retSize;
		int specSize = MeasureSpec.getSize(spec);

		switch (MeasureSpec.getMode(spec)) {

		case MeasureSpec.AT_MOST:
			retSize = Math.min(size, specSize);
			break;

		case MeasureSpec.EXACTLY:
			retSize = specSize;
			break;

		case MeasureSpec.UNSPECIFIED:
		default:
			retSize = size;
			break;
		}

		return retSize;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mViewPagerScrollState = state;
		// ViewPager here resolves to the subclass in this package, which inherits the constant;
		// once the pager settles, the selector fades out over one second.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			FadeAnimation animation = new FadeAnimation();
			animation.setDuration(1000);
			startAnimation(animation);
		}
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Clearing the animation and restoring full opacity keeps the selector visible while the
		// user drags.
		setAnimation(null);
		mAlpha = 1.0f;
		mCurrentPage = position;
		mCurrentPageOffsetPercentage = positionOffset;
		invalidate();
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a scroll onPageScrolled already tracks the position, so a selection is applied
		// directly only when the pager is idle.
		if (mViewPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
			setAnimation(null);
			mAlpha = 1.0f;
			mCurrentPage = position;
			invalidate();
		}
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageSelected(position);
		}
	}

	private class FadeAnimation extends Animation {
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// interpolatedTime runs from 0 to 1, so opacity falls from full to none, and each
			// frame redraws.
			mAlpha = 1.0f - interpolatedTime;
			invalidate();
		}
	}
}
