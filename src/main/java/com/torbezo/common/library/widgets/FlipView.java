package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbezo.common.library.R;

/**
 * Split-flap display that shows one string as a top and bottom half bitmap and animates a downward
 * flip to a new string. Touching the view drops the cached flip so it is rebuilt on the next draw.
 */
public class FlipView extends View {
	// ===========================================================
	// Constants
	// ===========================================================
	private static final float FLIP_SIDE_PADDING = 0.1f;

	private enum Gravity {
		left, center, right;

		/**
		 * Maps a stored attribute integer to a gravity: 0 is left, 2 is right, and any other value
		 * falls back to center.
		 */
		public static Gravity toGravity(int ordinal) {
			switch (ordinal) {
			default:
			case 1:
				return center;
			case 0:
				return left;
			case 2:
				return right;
			}
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================
	private String mDefaultValue = "0";
	private int mFlipWidth = 150;
	private int mFlipHeight = 300;
	private int mFlipColor = 0xff444444;
	private int mTextColor = 0xffffffff;
	private int mTextSize = 150;
	private boolean mLockTextSize = false;

	/** Horizontal offset of the flip within the view. */
	private int mLeftOffset = 0;
	private int mTopOffset = 0;
	private float mRoundedCornerRadius = 10f;
	private Gravity mGravity = Gravity.left;
	private Rect mTextBoundsRect = new Rect();

	private Paint mPaint;
	private Camera mCamera;
	private GestureDetectorCompat mGestureDetector;
	private OnClickListener mOnClickListener;

	/** The flip that is currently rendered when animation is not running. */
	private FlipImage mCurrentFlip;

	/** The value of the clock flip that will be displayed next. */
	private FlipImage mPendingFlip;

	/** The background (shown behind the text). */
	private Drawable mBackgroundDrawable;

	// ===========================================================
	// Constructors
	// ===========================================================
	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// These must be set first as they are often used by the following
		// statements.
		mFlipWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mFlipWidth, getResources().getDisplayMetrics()));
		mFlipHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mFlipHeight, getResources().getDisplayMetrics()));
		mRoundedCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mRoundedCornerRadius, getResources().getDisplayMetrics());

		mCamera = new Camera();
		mGestureDetector = new GestureDetectorCompat(getContext(), new GestureDetectorListener());

		initAttributes(attrs);
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On release, the cached flip is discarded and the background is reset to the enabled
		// state, so the next draw rebuilds the bitmaps from mDefaultValue. A running flip still
		// draws the current flip, so it is kept until the flip ends.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mPendingFlip == null) {
				mCurrentFlip = null;
			}
			if (mBackgroundDrawable != null) {
				mBackgroundDrawable.setState(new int[] { android.R.attr.state_enabled });
			}
			invalidate();
		}
		// The result comes from the gesture detector. Its onDown returns true, so the view keeps
		// receiving the rest of the gesture.
		return mGestureDetector.onTouchEvent(event);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void initAttributes(AttributeSet attrs) {
		TypedArray defaultAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FlipView);
		mTextColor = defaultAttrs.getColor(R.styleable.FlipView_flipTextColor, mTextColor);
		mBackgroundDrawable = defaultAttrs.getDrawable(R.styleable.FlipView_flipBackgroundDrawable);
		if(mBackgroundDrawable != null) {
			mBackgroundDrawable.setState(new int[] {android.R.attr.state_enabled});
		}
		mFlipColor = defaultAttrs.getColor(R.styleable.FlipView_flipBackgroundColor, mFlipColor);
		mRoundedCornerRadius = defaultAttrs.getDimension(R.styleable.FlipView_roundedCornerRadius, mRoundedCornerRadius);
		mDefaultValue = defaultAttrs.getString(R.styleable.FlipView_text);
		if (mDefaultValue == null) {
			mDefaultValue = "0";
		}
		// A text size of -1 means none was given. In that case the size is not locked, starts at
		// 150 and is rescaled in onMeasure to fit the flip.
		mTextSize = defaultAttrs.getDimensionPixelOffset(R.styleable.FlipView_textSize, -1);
		mLockTextSize = mTextSize != -1;
		if (!mLockTextSize) {
			mTextSize = 150;
		}
		mGravity = Gravity.toGravity(defaultAttrs.getInt(R.styleable.FlipView_gravity, 1));
		// Only the top padding is stored as an offset. Left offset and flip size are worked out in
		// onMeasure.
		mTopOffset = this.getPaddingTop();

		// Text alignment follows gravity because drawText passes a different x anchor for each
		// gravity.
		mPaint = new Paint();
		mPaint.setColor(mTextColor);
		switch (mGravity) {
		case center:
			mPaint.setTextAlign(Paint.Align.CENTER);
			break;
		case left:
			mPaint.setTextAlign(Paint.Align.LEFT);
			break;
		case right:
			mPaint.setTextAlign(Paint.Align.RIGHT);
			break;
		}
		mPaint.setTextSize(mTextSize);
		mPaint.setAntiAlias(true);
		// The TypedArray is recycled last, after every attribute has been read.
		defaultAttrs.recycle();
	}

	/**
	 * Starts a 400 ms flip only when the new string differs from the one shown, so repeated calls
	 * with the same value do nothing.
	 */
	public void flipClockDownTo(String newTime) {
		if (mCurrentFlip == null) {
			// The clock is not currently being shown.
			mCurrentFlip = new FlipImage(mDefaultValue);
		}

		if (!mCurrentFlip.getValue().equals(newTime)) {
			mPendingFlip = new FlipImage(newTime);
			FlipDownAnimation animation = new FlipDownAnimation();
			animation.setDuration(400);
			startAnimation(animation);
		}
	}

	public void setFlipColor(int color) {
		mFlipColor = color;
		// Setters rebuild the current flip at once because the colors and background are baked
		// into its bitmaps.
		mCurrentFlip = new FlipImage(mDefaultValue);
		invalidate();
	}

	public void setFlipResourceId(int resourceId) {
		mBackgroundDrawable = getContext().getResources().getDrawable(resourceId);
		mCurrentFlip = new FlipImage(mDefaultValue);
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		// So the text color change can be noticed.
		mCurrentFlip = new FlipImage(mDefaultValue);
		invalidate();
	}

	public void setText(String newTime) {
		mDefaultValue = newTime;
		// So the new value is rendered.
		mCurrentFlip = new FlipImage(mDefaultValue);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurrentFlip == null) {
			// The clock is not currently being shown.
			mCurrentFlip = new FlipImage(mDefaultValue);
		}

		if (mPendingFlip != null) {
			// Animation is running.
			if (getAnimation().getZAdjustment() == Animation.ZORDER_TOP) {
				// Show the animation above the current clock.
				mPendingFlip.draw(canvas, mPaint);
				mCurrentFlip.draw(canvas, mPaint);
			} else {
				// Show the animation below the current clock.
				mCurrentFlip.draw(canvas, mPaint);
				mPendingFlip.draw(canvas, mPaint);
			}
		} else {
			// draw the clock as normal.
			mCurrentFlip.draw(canvas, mPaint);
		}
		super.onDraw(canvas);
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if ((visibility == View.INVISIBLE || visibility == View.GONE) && 
        		mCurrentFlip != null && changedView == this) {
        	// Recycle the bitmaps to save memory.
        	mCurrentFlip.recycle();
        	mCurrentFlip = null;
        }
        super.onVisibilityChanged(changedView, visibility);
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mFlipWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
			mFlipWidth = measureMinimumWidth();
		}
		if (mFlipHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {

		}

		// The preferred width adds 10% of the flip width, for example 150 + 15 = 165.
		int usableWidth = mFlipWidth + Math.round(mFlipWidth * FLIP_SIDE_PADDING);

		int width = getMeasurement(widthMeasureSpec, usableWidth);
		int height = getMeasurement(heightMeasureSpec, mFlipHeight);

		// Break out padding values, this will reduce the flip size to make room
		// for padding.
		float paddingWidth = width * FLIP_SIDE_PADDING;
		mLeftOffset = Math.round(paddingWidth / 2.0f);
		mFlipWidth = Math.round(width - paddingWidth);
		mFlipHeight = Math.round(height - getPaddingTop() - getPaddingBottom());

		// The text is scaled by the tighter of the width and height ratios, so a value fills the
		// flip without overflowing either way.
		if (!mLockTextSize) {
			mPaint.getTextBounds("m", 0, 1, mTextBoundsRect);
			float colWidth = mTextBoundsRect.width();
			float normalizedWidthMeasurement = (mFlipWidth - paddingWidth) / (colWidth * (mDefaultValue.length() - 1));

			mPaint.getTextBounds("lp", 0, 1, mTextBoundsRect);
			float normalizedHeightMeasurement = (float) (mFlipHeight - getPaddingTop() - getPaddingBottom()) / mTextBoundsRect.height();

			mTextSize = Math.round(mTextSize * Math.min(normalizedWidthMeasurement, normalizedHeightMeasurement));
			mPaint.setTextSize(mTextSize);
		}

		setMeasuredDimension(width, height);

		// Measuring changes the flip size and offsets, so the existing bitmaps and matrices must
		// be regenerated.
		if (mCurrentFlip != null) {
			mCurrentFlip.redrawBitmaps();
		}
	}

	private int measureMinimumWidth() {
		return Math.round(mPaint.measureText(mDefaultValue, 0, mDefaultValue.length()));
	}

	/**
	 * EXACTLY uses the given size, AT_MOST caps the preferred size at the limit, and UNSPECIFIED
	 * uses the preferred size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
	private class GestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only a confirmed single tap counts as a click. A double tap does not trigger the
			// listener.
			playSoundEffect(SoundEffectConstants.CLICK);
			if (mOnClickListener != null)
				mOnClickListener.onClick(FlipView.this);
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}
	}

	private class FlipDownAnimation extends Animation implements Animation.AnimationListener {
		public FlipDownAnimation() {
			setAnimationListener(this);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Progress runs from 0 to 180 degrees. The first half folds the current top down, and
			// the second half unfolds the pending bottom.
			float degrees = 180 * interpolatedTime;

			if (mPendingFlip != null) {

				// Set this to be in front because when the matrixes rotate it
				// will go behind the current time Bitmap which it is setting
				// in.
				setZAdjustment(Animation.ZORDER_TOP);

				if (degrees <= 90) {
					// A negative angle tilts the top half away from the viewer about its lower
					// edge.
					degrees *= -1;

					Bitmap flippingBitmap = mCurrentFlip.getTopBitmap();
					Matrix flipMatrix = mCurrentFlip.getTopMatrix();

					mCamera.save();
					mCamera.rotateX(degrees);
					mCamera.rotateY(0);
					mCamera.rotateZ(0);
					mCamera.getMatrix(flipMatrix);
					int matrixCenterX = flippingBitmap.getWidth() / 2;
					// The pivot is the bitmap's bottom centre, which is the hinge line. It is
					// moved to the origin before the rotation and then moved back.
					int matrixCenterY = flippingBitmap.getHeight();
					flipMatrix.preTranslate(-matrixCenterX, -matrixCenterY);
					flipMatrix.postTranslate(mLeftOffset + matrixCenterX, matrixCenterY);
					mCamera.restore();

					setZAdjustment(Animation.ZORDER_TOP);
				} else {
					// The current top has rotated past the middle, so hide it
					// and rotate the bottom half of the pending flip into place.
					mCurrentFlip.setIsTopImageVisible(false);

					// Mirrors the angle so the pending bottom half goes from 90 down to 0 degrees
					// and lands flat.
					degrees = 180 - degrees;

					Bitmap flippingBitmap = mPendingFlip.getBottomBitmap();
					Matrix flipMatrix = mPendingFlip.getBottomMatrix();
					mCamera.save();
					mCamera.rotateX(degrees);
					mCamera.rotateY(0);
					mCamera.rotateZ(0);
					mCamera.getMatrix(flipMatrix);
					mCamera.restore();

					// Move the bounding box back to where it needs to be to
					// draw onto the screen
					flipMatrix.preTranslate(-(flippingBitmap.getWidth() / 2), 0);
					flipMatrix.postTranslate(flippingBitmap.getWidth() / 2 + mLeftOffset, mFlipHeight / 2 + mTopOffset);

					// Draw the current flip above the pending one from now on.
					setZAdjustment(Animation.ZORDER_BOTTOM);
				}

				invalidate();
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The pending flip becomes the current one, and mDefaultValue follows it so a later
			// rebuild shows the same string.
			mCurrentFlip.recycle(); // done, clean up.
			mCurrentFlip = null;
			mCurrentFlip = mPendingFlip;
			mPendingFlip = null;
			invalidate();
			mDefaultValue = mCurrentFlip.getValue();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * One value rendered once into a full bitmap and then split into top and bottom halves. Each
	 * half has its own matrix so it can be rotated separately.
	 */
	private class FlipImage {
		private Bitmap mTopBitmap;
		private Matrix mTopMatrix;

		private Bitmap mBottomBitmap;
		private Matrix mBottomMatrix;

		private boolean mIsTopImageVisible;
		private boolean mIsBottomImageVisible;

		private String mValue;

		public FlipImage(String set) {
			mValue = set;
			redrawBitmaps();
		}

		public void redrawBitmaps() {
			// Redraw the bitmaps if the flipper has been measured already.
			if (mFlipWidth > 0 && mFlipHeight > 0) {
				// Draw the canvas, text, with rounded rectangle behind it.
				Bitmap fullBitmap = Bitmap.createBitmap(mFlipWidth, mFlipHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(fullBitmap);
				// Draw the background.
				if (mBackgroundDrawable != null) {
					mBackgroundDrawable.setBounds(0, 0, mFlipWidth, mFlipHeight);
					mBackgroundDrawable.draw(canvas);
				} else {
					mPaint.setColor(mFlipColor);
					RectF box = new RectF(0, 0, mFlipWidth, mFlipHeight);
					canvas.drawRoundRect(box, mRoundedCornerRadius, mRoundedCornerRadius, mPaint);
				}
				Rect bounds = new Rect();
				mPaint.getTextBounds(mValue, 0, mValue.length(), bounds);
				// Draw the text.
				mPaint.setColor(mTextColor);
				drawText(canvas, bounds);

				if (mTopBitmap != null) {
					mTopBitmap.recycle();
					mTopBitmap = null;
				}
				// Each half is mFlipHeight / 2 rows using integer division, so an odd height
				// leaves out the last row.
				mTopBitmap = Bitmap.createBitmap(fullBitmap, 0, 0, mFlipWidth, mFlipHeight / 2);

				if (mBottomBitmap != null) {
					mBottomBitmap.recycle();
					mBottomBitmap = null;
				}
				mBottomBitmap = Bitmap.createBitmap(fullBitmap, 0, mFlipHeight / 2, mFlipWidth, mFlipHeight / 2);
				// The halves are taken as separate bitmaps from fullBitmap, and then the full
				// bitmap is recycled.
				fullBitmap.recycle();

				mTopMatrix = new Matrix();
				mTopMatrix.setTranslate(mLeftOffset, mTopOffset);

				mBottomMatrix = new Matrix();
				// The bottom half sits one half-height below the top, plus the top padding.
				mBottomMatrix.setTranslate(mLeftOffset, mFlipHeight / 2 + mTopOffset);

				mIsTopImageVisible = true;
				mIsBottomImageVisible = true;
			}
		}

		private void drawText(Canvas canvas, Rect bounds) {
			switch (mGravity) {
			case center:
				// The baseline is half the text height below the vertical centre, which roughly
				// centres the glyphs vertically.
				canvas.drawText(mValue, mFlipWidth / 2, mFlipHeight / 2 + bounds.height() / 2, mPaint);
				break;
			case left:
				canvas.drawText(mValue, mLeftOffset + getPaddingLeft(), mFlipHeight / 2 + bounds.height() / 2, mPaint);
				break;
			case right:
				canvas.drawText(mValue, mFlipWidth - mLeftOffset - getPaddingRight(), mFlipHeight / 2 + bounds.height() / 2, mPaint);
				break;

			}
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * Draw what is set to be visible onto the screen.
		 * 
		 * @param canvas The canvas to draw this image onto.
		 * @param paint The paint to use to draw this image.
		 */
		public void draw(Canvas canvas, Paint paint) {
			if (mIsTopImageVisible) {
				canvas.drawBitmap(mTopBitmap, mTopMatrix, paint);
			}

			if (mIsBottomImageVisible) {
				canvas.drawBitmap(mBottomBitmap, mBottomMatrix, paint);
			}
		}

		/**
		 * Set the visibility of the top image,
		 * 
		 * @param isVisible True to make it visible in the next draw, false otherwise.
		 */
		public void setIsTopImageVisible(boolean isVisible) {
			mIsTopImageVisible = isVisible;
		}

		public Bitmap getTopBitmap() {
			return mTopBitmap;
		}

		public Bitmap getBottomBitmap() {
			return mBottomBitmap;
		}

		public Matrix getTopMatrix() {
			return mTopMatrix;
		}

		public Matrix getBottomMatrix() {
			return mBottomMatrix;
		}

		public void recycle() {
			mTopBitmap.recycle();
			mTopBitmap = null;
			mBottomBitmap.recycle();
			mBottomBitmap = null;
		}
	}
}
