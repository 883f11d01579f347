package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torbezo.common.library.R;

/**
 * A LinearLayout with a drawn header. Tapping the header expands or collapses
 * the content below it with an animation, rotating an optional indicator icon.
 */
public class ExpandableLinearLayout extends LinearLayout implements Animation.AnimationListener
{
	/**
	 * Target angle for the indicator when fully expanded, and its angle from the start for a view
	 * declared expanded.
	 */
	private final int MAX_INDICATOR_ROTATION = 180;
	/**
	 * Upper bound in ms on the expand duration. Shorter content animates faster: 300px of expanded
	 * height gives 200ms, and anything from 675px upward is capped at 450ms.
	 */
	private final int MAX_EXPANSION_SPEED = 450; // ms
	public interface OnExpandListener
	{
		/**
		 * This method is called during the growing/collapsing of this object.
		 * Called to updates the caller of the current height of this object.
		 * @param view is the instance of the View that called this method.
		 * @param previousHeight is the height this view was last set at.
		 * @param newHeight is the height this view is currently set at. 
		 */
		void onAnimating(View view, int previousHeight, int newHeight);
		
		/**
		 * This is called when the panel has collapsed
		 */
		void onCollapsed(View view);
		
		/**
		 * This is called when the panel has expanded
		 */
		void onExpanded(View view);
	}
	
	/**
	 * Scrolls an enclosing ScrollView after an animation, so content revealed below the visible
	 * area comes into view.
	 */
	private class ScrollOnExpandHandler
	{
		private ScrollView mScrollView;
		private int mPixelsOffScreen = 0;
		private boolean mWasAtBottom = false;
		public ScrollOnExpandHandler()
		{
			
		}
		
		/**
		 * Walks up from this layout's own parent, not from the argument, and returns the nearest
		 * ScrollView ancestor or null.
		 */
		private ScrollView getScrollViewParent(View view)
		{
			ScrollView scrollView = null;
			ViewParent parent = getParent();
			while(parent != null)
			{
				if(parent instanceof ScrollView)
				{
					scrollView = (ScrollView) parent;
					break;
				}
				parent = parent.getParent();
			}
			return scrollView;
		}
		
		/**
		 * Caches the first ScrollView found. If the view is later reparented, the stale reference
		 * is still used.
		 */
		private ScrollView getScrollView()
		{
			if(mScrollView == null)
			{
				mScrollView = getScrollViewParent(ExpandableLinearLayout.this);
			}
			return mScrollView;
		}
		
		/**
		 * Must run before the height changes, because it records how far this view's bottom sits
		 * below the scrolled viewport at animation start.
		 */
		public void checkScrollState()
		{
			if(getScrollView() != null)
			{
				int headerDifference = getBottom()-(mScrollView.getHeight()+mScrollView.getScrollY());
				
				// If >= 0 then the bottom of this view is at or below the visible area
				mWasAtBottom = headerDifference >= 0 && mExpanded;
				mPixelsOffScreen = headerDifference;
				
			}
		}
	
		/**
		 * Only acts when checkScrollState saw the view at or below the bottom edge while mExpanded
		 * was already toggled true, which means only on expand.
		 */
		public void scrollIfRequired(int extraPadding)
		{
			if(mWasAtBottom)
			{
				mScrollView.smoothScrollBy(0, mPixelsOffScreen+extraPadding);
			}
		}
	}
	
	public class TouchGestureListener
		extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * A tap on the header toggles the state. The header-only filter is applied in onTouchEvent
		 * before events reach the detector.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			startAnimation();
			return true;
		}
		
		/**
		 * Returning true on down is required, or GestureDetector never reports the following
		 * single tap.
		 */
		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}
	}

	/**
	 * While true, onMeasure keeps the animated mCurrentHeight and skips recomputing
	 * mExpandedHeight from the children.
	 */
	private boolean mIsAnimating;
	private Boolean mRecalculateHeight = true;	
	private Boolean mExpanded = false;
	private Integer mExpandedHeight = 0;
	private Integer mCurrentHeight = 0;
	/**
	 * Text bounds height plus top and bottom padding, fixed at construction. Later setText calls
	 * do not change it.
	 */
	private Integer mHeaderHeight;
	
	// Settable Properties
	private Integer mHeaderTextSize = 40;
	private Integer mHeaderTextColor = Color.WHITE;
	private Integer mHeaderTextShadowColor = Color.WHITE;
	private Integer mHeaderColor = Color.BLACK;
	private Integer mDividerColor = Color.WHITE;
	private Integer mDividerWidth = 1;
	private Integer mContentBackgroundColor = Color.BLACK;
	private Integer mHeaderPaddingLeft = 10;
	private Integer mHeaderPaddingRight;
	private Integer mHeaderPaddingTop = 30;
	private Integer mHeaderPaddingBottom = 30;
	private String mHeaderText;
	private Boolean mIsHeaderBold;
	
	// Used for header
	private Paint mPaint;
	private Rect mBackgroundRect;
	private Rect mDividerRect;
	
	// Indicator Properties
	private Bitmap mIndicatorIcon = null;
	private Matrix mIndicatorMatrix;
	private Float mIndicatorRotation = 0.0f;
	
	private GestureDetector mGestureDetector;
	private OnExpandListener mListener;
	private ScrollOnExpandHandler mScrollHandler;
	
	private long mDrawFrame = 0;
	
	/**
	 * A view made in code takes every attribute's default.
	 */
	public ExpandableLinearLayout(Context context)
	{
		this(context, null);
	}

	public ExpandableLinearLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initAttributes(attrs);
		
		// LinearLayout skips onDraw by default. The header is drawn there, so drawing must be
		// enabled.
		setWillNotDraw(false);	

		// Must run after initAttributes, because it depends on the text, text size and padding
		// read there.
		mHeaderHeight = calculateHeaderHeight() + mHeaderPaddingTop + mHeaderPaddingBottom;
		mCurrentHeight = mHeaderHeight;
		
		// Push down padding amount by mHeaderHeight
		setPadding(0, getPaddingTop()+mHeaderHeight, 0, 0);
		
		// GestureDetector is not created in the layout editor, so onTouchEvent relies on touches
		// never arriving there.
		if(!isInEditMode())
		{
			mGestureDetector = new GestureDetector(context, new TouchGestureListener());
		}
		mPaint = new Paint();
		mIndicatorMatrix = new Matrix();
		mBackgroundRect = new Rect();
		mDividerRect = new Rect();
		mScrollHandler = new ScrollOnExpandHandler();
	}
	
	private void initAttributes(AttributeSet attrs)
	{
		TypedArray layoutAttrs = getContext().obtainStyledAttributes(attrs, 
				R.styleable.ExpandableLinearLayout);
		
		// Get the header's colors
		mHeaderTextSize = layoutAttrs.getDimensionPixelSize(R.styleable.ExpandableLinearLayout_headerTextSize, mHeaderTextSize);
		mHeaderTextColor = layoutAttrs.getColor(R.styleable.ExpandableLinearLayout_headerTextColor, Color.WHITE);
		mHeaderTextShadowColor = layoutAttrs.getColor(R.styleable.ExpandableLinearLayout_headerTextShadowColor, Color.WHITE);
		
		mHeaderPaddingBottom = layoutAttrs.getDimensionPixelSize(R.styleable.ExpandableLinearLayout_headerPaddingBottom, mHeaderPaddingBottom);
		mHeaderPaddingTop = layoutAttrs.getDimensionPixelSize(R.styleable.ExpandableLinearLayout_headerPaddingTop, mHeaderPaddingTop);
		mHeaderPaddingLeft = layoutAttrs.getDimensionPixelSize(R.styleable.ExpandableLinearLayout_headerPaddingLeft, 0);
		mHeaderPaddingRight = layoutAttrs.getDimensionPixelSize(R.styleable.ExpandableLinearLayout_headerPaddingRight, 0);
		
		mContentBackgroundColor = layoutAttrs.getColor(R.styleable.ExpandableLinearLayout_contentBackgroundColor, Color.BLACK);
		mHeaderColor = layoutAttrs.getColor(R.styleable.ExpandableLinearLayout_headerBackgroundColor, Color.BLACK);
		mDividerColor = layoutAttrs.getColor(R.styleable.ExpandableLinearLayout_dividerColor, Color.WHITE);
		mDividerWidth = layoutAttrs.getDimensionPixelSize(R.styleable.ExpandableLinearLayout_dividerWidth, 1);

		// -1 means no indicator was given, and then no icon is drawn.
		int indicatorResourceId = layoutAttrs.getResourceId(R.styleable.ExpandableLinearLayout_headerStateIndicatorIcon, -1);
		if(indicatorResourceId != -1)
		{
			mIndicatorIcon = BitmapFactory.decodeResource(getContext().getResources(), indicatorResourceId);
		}
		
		mIsHeaderBold = layoutAttrs.getBoolean(R.styleable.ExpandableLinearLayout_headerTextBold, false);
		// A view declared expanded starts with the indicator already rotated to its expanded
		// angle.
		mExpanded = layoutAttrs.getBoolean(R.styleable.ExpandableLinearLayout_layoutExpanded, false);
		if(mExpanded)
		{
			mIndicatorRotation = (float) MAX_INDICATOR_ROTATION;
		}
		
		CharSequence headerText = layoutAttrs.getText(R.styleable.ExpandableLinearLayout_headerText);
		if(headerText != null)
		{
			mHeaderText = headerText.toString();
		}
		else
		{
			mHeaderText = "Header Text";
		}
		layoutAttrs.recycle();
	}
	
	/**
	 * Sets the background color of the header.
	 * @param color is the color to set the header's background to
	 */
	public void setHeaderBackgroundColor(int color)
	{
		mHeaderColor = color;
		invalidate();
	}
	
	/**
	 * Sets the listener to get events when the header is expanding/collapsing
	 */
	public void setOnExpandListner(OnExpandListener listner)
	{
		mListener = listner;
	}
	
	/**
	 * Sets the color of the divider between header and content
	 */
	public void setDividerColor(int color)
	{
		mDividerColor = color;
		invalidate();
	}
	
	/**
	 * Sets how many pixels wide is the divider
	 */
	public void setDivierWidth(int width)
	{
		mDividerWidth = width;
		invalidate();
	}
	
	public void setText(String text)
	{
		mHeaderText = text;
		invalidate();
	}
    
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// The first draw after recalculateLayout asks for one more layout pass, so mExpandedHeight
		// reflects newly measured children.
		if(mRecalculateHeight)
		{
			this.requestLayout();
			mRecalculateHeight = false;
		}
		
		canvas.drawColor(mContentBackgroundColor);
		
		// Draw background for the header
		mPaint.setColor(mHeaderColor);
		mBackgroundRect.set(0, 0, getWidth(), mHeaderHeight);
		canvas.drawRect(mBackgroundRect, mPaint);
		
		// Draw the line between the header and content
		mPaint.setColor(mDividerColor);
		// The divider occupies the bottom mDividerWidth pixels of the header band, inside it, not
		// below it.
		mDividerRect.set(0, mHeaderHeight-mDividerWidth, getWidth(), mHeaderHeight);
		canvas.drawRect(mDividerRect, mPaint);

		// Draw the title
		if(mIsHeaderBold)
		{
			mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		mPaint.setFakeBoldText(true);
		mPaint.setColor(mHeaderTextColor);
		mPaint.setTextSize(mHeaderTextSize);
		mPaint.setAntiAlias(true);

		// Any colour equal to -1 (opaque white as an int) skips the shadow.
		if(mHeaderTextShadowColor != -1 && !isInEditMode())
		{
			mPaint.setShadowLayer(1, 0, 1, mHeaderTextShadowColor);
		}
		
		// This resets the typeface to NORMAL after the bold branch, so the bold setting has no
		// effect on the drawn text.
		mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		canvas.drawText(mHeaderText, mHeaderPaddingLeft, mHeaderHeight-mHeaderPaddingBottom, mPaint);
		
		// Remove shadow layer if it was applied
		if(!isInEditMode())
		{
			mPaint.setShadowLayer(0, 0, 0, mHeaderTextColor);
		}
		
		if(mIndicatorIcon != null)
		{
			// Rotates about the icon's own centre, then moves it to the header's right edge,
			// vertically centred in the header.
			mIndicatorMatrix.setRotate(mIndicatorRotation.floatValue(), mIndicatorIcon.getWidth()/2, mIndicatorIcon.getHeight()/2);
			mIndicatorMatrix.postTranslate(getWidth()-mIndicatorIcon.getWidth()-mHeaderPaddingRight, mHeaderHeight/2-mIndicatorIcon.getHeight()/2);
			canvas.drawBitmap(mIndicatorIcon, mIndicatorMatrix, mPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!mIsAnimating)
		{	
			// Full height is the header plus children including vertical margins. Horizontal
			// layouts take the tallest child, while vertical ones take the sum.
			mExpandedHeight = mHeaderHeight;
			
			for(int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				LayoutParams params = (LayoutParams)child.getLayoutParams();
				int extraSpace = params.topMargin + params.bottomMargin;
				
				if(getOrientation() == LinearLayout.HORIZONTAL)
				{
					mExpandedHeight = Math.max(mExpandedHeight, 
							child.getMeasuredHeight()+mHeaderHeight+extraSpace);
				}
				else
				{
					mExpandedHeight += (child.getMeasuredHeight()+extraSpace);
				}
			}
		}
		
		// Ensure the current height isn't greater than calculated height
		if(mCurrentHeight > mExpandedHeight)
		{
			mCurrentHeight = mExpandedHeight;
		}
		
		// This is currently done so we always see something drawn
		if(!mIsAnimating && mExpanded)
		{
			mCurrentHeight = mExpandedHeight;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		// Height is driven entirely by mCurrentHeight, ignoring heightMeasureSpec. That is how the
		// expand animation resizes the view.
		setMeasuredDimension(width, mCurrentHeight);
	}

	/**
	 * Height of the text's ink bounds only, without font ascent or descent. Text with descenders
	 * measures taller.
	 */
	private int calculateHeaderHeight()
	{
		// Measures the height of the header text at the header text size
		Paint paint = new Paint();
		paint.setTextSize(mHeaderTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(mHeaderText, 0, mHeaderText.length(), bounds);
		return bounds.height();
	}
	
	@Override
	public void addView(View child)
	{
		super.addView(child);
		// While collapsed the new child is hidden, so the next expand measures it. Only an
		// expanded view needs an immediate relayout.
		if(mExpanded)
		{
			recalculateLayout();
		}
	}
	
	@Override
	public void removeAllViews()
	{
		super.removeAllViews();
		recalculateLayout();
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) 
	{
		boolean triggerChild;
   
		// Children are skipped while collapsed to the header and on odd frames
		if((!mExpanded && mCurrentHeight.equals(mHeaderHeight)) || mDrawFrame%2 != 0)
		{
			mDrawFrame++;
			triggerChild = false;
		}
		else
		{
			mDrawFrame = 0;
			triggerChild = super.drawChild(canvas, child, drawingTime);
		}
		
		return triggerChild;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{		
		boolean touchConsumed = false;
		Rect headerRect = new Rect();
		getHeaderDrawingRect(headerRect);
		// Only touches inside the header band reach the gesture detector. Touches elsewhere return
		// false and fall through to children or parents.
		if(headerRect.contains(Math.round(ev.getX()), Math.round(ev.getY())))
		{
			touchConsumed = mGestureDetector.onTouchEvent(ev);
		}
		return touchConsumed;
	}
	
	/**
	 * Forces a fresh child measurement and an extra layout on the next draw. Call it when content
	 * size changes.
	 */
	public void recalculateLayout()
	{
		mRecalculateHeight = true;
		this.requestLayout();
	}
	
	/**
	 * This returns just the drawing rect for the header
	 */
	public void getHeaderDrawingRect(Rect rect)
	{
		getDrawingRect(rect);
		rect.bottom = rect.top + mHeaderHeight; 
	}
	
	/**
	 * Set whether the view is expanded or not.
	 */
	public void setExpanded(boolean expanded)
	{
		// Only animate if state changed
		if(mExpanded != expanded)
		{
			startAnimation();
		}
	}

	private void startAnimation()
	{
		// The state flips immediately, not when the animation ends. Listeners and drawChild see
		// the target state during the animation.
		mExpanded = !mExpanded;
		
		ExpandAnimation animation;
		IndicatorAnimation rotationAnimation;
		if(mExpanded)
		{
			animation = new ExpandAnimation(this, mHeaderHeight, mExpandedHeight);
			rotationAnimation = new IndicatorAnimation(0, MAX_INDICATOR_ROTATION);
		}
		else
		{
			animation = new ExpandAnimation(this, mExpandedHeight, mHeaderHeight);
			rotationAnimation = new IndicatorAnimation(MAX_INDICATOR_ROTATION, 0);
		}
		
		animation.setAnimationListener(this);
		int expandedTime = (int)Math.min(((double)mExpandedHeight/1.5), MAX_EXPANSION_SPEED);
		animation.setDuration(expandedTime);
		
		// The rotation runs a fixed 300ms regardless of the expand duration, so the two may finish
		// at different times.
		rotationAnimation.setDuration(300L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		set.addAnimation(rotationAnimation);
		
		startAnimation(set);
	}
	
	private class ExpandAnimation 
		extends Animation 
	{
		private final View mView;
		private final int mStartHeight;
		private final int mDeltaHeight;
		private final int mEndHeight;
		private int mPreviousHeight;
		
		public ExpandAnimation(View view, int startHeight, int endHeight)
		{
			mView = view;
			mStartHeight = startHeight;
			mPreviousHeight = startHeight;
			mDeltaHeight = endHeight - startHeight;
			mEndHeight = endHeight;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) 
		{
			// Writes the outer view's height directly. requestLayout then makes onMeasure apply
			// it, since mIsAnimating freezes mExpandedHeight.
			mCurrentHeight = (int)(mStartHeight + (mDeltaHeight*interpolatedTime));
			invalidate();
			mView.requestLayout();
			triggerListener();
			
			mPreviousHeight = mCurrentHeight;
		}
		
		private void triggerListener()
		{
			if(mListener != null)
			{
				mListener.onAnimating(mView, mPreviousHeight, mCurrentHeight);
				// The int cast can reach the end height a frame or more before the last, so the
				// completion callback fires on the first frame that reaches it.
				if(mCurrentHeight == mEndHeight && mPreviousHeight != mEndHeight)
				{
					// A positive delta means growing, which is expand. Equal start and end heights
					// report as collapsed.
					if(mDeltaHeight > 0)
					{
						mListener.onExpanded(mView);
					}
					else
					{
						mListener.onCollapsed(mView);
					}
				}
			}
		}
		
		@Override
        public boolean willChangeBounds() 
		{
            return true;
        }
	}
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		mIsAnimating = false;
		
		// If the user tapped a page while the screen was scrolled to the very bottom
		// We have to scroll down when the animation just finished (the content might 
		// be off screen
		mScrollHandler.scrollIfRequired(mHeaderHeight / 2);
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		mIsAnimating = true;
		mScrollHandler.checkScrollState();
	}
	
	private class IndicatorAnimation
		extends Animation
	{
		private final int mStartRotation;
		private final int mRotationDelta;
		
		public IndicatorAnimation(int start, int end)
		{
			mStartRotation = start;
			mRotationDelta = end - start;
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) 
		{
			// Only updates the field. The redraw comes from the invalidate in ExpandAnimation
			// running in the same set.
			mIndicatorRotation = mStartRotation + (mRotationDelta*interpolatedTime);
		}
	}
}
