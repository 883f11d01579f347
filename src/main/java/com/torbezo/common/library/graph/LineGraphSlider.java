package com.torbezo.common.library.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * Holds one draggable thumb and its hit rectangle for a line graph; the thumb starts centred on
 * the right edge of the graph, sitting just above its top.
 */
public class LineGraphSlider {

	public enum SlideDirection {
		slidingLeft,
		slidingRight
	}
	
	private int mGraphTop;
	private int mGraphLeft;
	private int mGraphBottom;
	private int mGraphRight;
	
	private Paint mPaint;
	
	/**
	 * Thumb size in pixels before the stroke is added; a thumb bitmap resource replaces it with
	 * the bitmap's intrinsic width.
	 */
	private float mSliderThumbDiameter = 60;
	private float mHitRectBuffer = 0;
	private int mSliderThumbColor = Color.WHITE;
	private int mSliderStrokeColor = Color.BLACK;
	private int mStrokeWidth = 4;
	
	private RectF mSliderThumbBounds;
	
	
	private int mCurrentSliderDataIndex;
	private SlideDirection mSlideDirection;
	
	private Bitmap mSliderThumbBitmap = null;
	
	private RectF mHitRect;
	
	Context mContext;
	
	private boolean mHasGraphBoundsBeenSet = false;
	
	/**
	 * The thumb is drawn as a circle here, because no bitmap is set.
	 */
	public LineGraphSlider(int thumbDiameter) {
		mSliderThumbDiameter = thumbDiameter;
		
		mPaint = new Paint();
	}
	
	/**
	 * Create a slider object using a resourceID to a bitmap of the thumbnail of the slider
	 * pass in -1 for the resourceID to use the default circle graphics.
	 * @param context
	 * @param sliderThumbBitmapResourceID
	 */
	public LineGraphSlider(Context context, int sliderThumbBitmapResourceID) {		
		mPaint = new Paint();
		// This runs before mContext is assigned, so it uses the context parameter directly.
		setSliderThumbBitmap(context, sliderThumbBitmapResourceID);
		mContext = context;
	}
	
	/**
	 * Pass in the bounds of the graph area that the slider will be able to move within
	 * @param graphTop
	 * @param graphBottom
	 * @param graphLeft
	 * @param graphRight
	 */
	public void setGraphBounds(int graphTop, int graphBottom, int graphLeft,
			int graphRight) {
		mGraphTop = graphTop;
		mGraphLeft = graphLeft;
		mGraphBottom = graphBottom;
		mGraphRight = graphRight;		
		mHasGraphBoundsBeenSet = true;
		
		// Bounds include the stroke on both sides, so with diameter 60 and stroke 4 they span 68
		// pixels, and the bottom sits one stroke width above mGraphTop. The bounds are rebuilt on
		// every call, which resets the thumb to the right edge.
		mSliderThumbBounds = new RectF(mGraphRight - (getThumbDragDiameter() / 2f), mGraphTop - getThumbDragDiameter(), mGraphRight + (getThumbDragDiameter() / 2f), mGraphTop - mStrokeWidth);
		
		// Built separately from the thumb bounds so that growing it by the buffer leaves those
		// bounds unchanged.
		mHitRect = new RectF(mGraphRight - (getThumbDragDiameter() / 2f), mGraphTop - getThumbDragDiameter(), mGraphRight + (getThumbDragDiameter() / 2f), mGraphTop - mStrokeWidth);
		mHitRect.left -= mHitRectBuffer;
		mHitRect.top -= mHitRectBuffer;
		mHitRect.right += mHitRectBuffer;
		mHitRect.bottom += mHitRectBuffer;
	}
	
	/**
	 * Sets an invisible buffer around the slider for 'hit' detection
	 * @param buffer
	 */
	public void setHitRectBuffer(float buffer) {
		mHitRectBuffer = buffer;
		// Before setGraphBounds there are no bounds yet; the buffer is stored and applied when
		// they are set.
		if (mHitRect != null) {
			mHitRect = new RectF(mSliderThumbBounds.left, mSliderThumbBounds.top, mSliderThumbBounds.right, mSliderThumbBounds.bottom);
			mHitRect.left -= buffer;
			mHitRect.top -= buffer;
			mHitRect.right += buffer;
			mHitRect.bottom += buffer;
		}
	}
	
	/**
	 * Set the color of the stroke around the slider circle
	 * @param strokeColor
	 */
	public void setStrokeColor(int strokeColor) {
		mSliderStrokeColor = strokeColor;
	}

	/**
	 * The size of the slider circle including its stroke on both sides
	 * @return the diameter plus twice the stroke width
	 */
	public float getThumbDragDiameter() {
		return mSliderThumbDiameter + mStrokeWidth * 2;
	}
	
	/**
	 * The size of the slider, equals the diameter of the circle
	 * @param sliderThumbDiameter
	 */
	public void setSliderThumbDiameter(float sliderThumbDiameter) {
		this.mSliderThumbDiameter = sliderThumbDiameter;
	}
	
	/**
	 * The color of the inside of the slider circle
	 * @param sliderThumbColor
	 */
	public void setSliderThumbColor(int sliderThumbColor) {
		this.mSliderThumbColor = sliderThumbColor;
	}
	
	/**
	 * Set the image of the slider circle
	 * @param context
	 * @param resourceID
	 */
	public void setSliderThumbBitmap(Context context, int resourceID) {
		if (resourceID == -1)
			mSliderThumbBitmap =  null;
		else {
			BitmapDrawable thumbDrawable = (BitmapDrawable) context.getResources().getDrawable(resourceID);
			// The bitmap's intrinsic width replaces any earlier diameter; the bitmap itself is
			// drawn at its own size.
			mSliderThumbDiameter = thumbDrawable.getIntrinsicWidth();
			mSliderThumbBitmap = thumbDrawable.getBitmap();
		}
	}
	
	/**
	 * Sets the width of the slider stroke 
	 * @param strokeWidth
	 */
	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
	}
	
	/**
	 * Before this method is called, the graph bounds must be set
	 * See {@link LineGraphSlider#setGraphBounds(int, int, int, int)}
	 */
	public void onDraw(Canvas canvas) {
		// Bounds and the thumb position only exist after setGraphBounds, so drawing without them
		// would fail on null.
		if (!mHasGraphBoundsBeenSet)
			throw new RuntimeException("Graph bounds must be set before calling draw method");
		
		mPaint.setAntiAlias(true);
		if (mSliderThumbBitmap != null)
			canvas.drawBitmap(mSliderThumbBitmap, mSliderThumbBounds.left, mSliderThumbBounds.top, mPaint);
		else {
			mPaint.setStyle(Style.FILL_AND_STROKE);
			mPaint.setColor(mSliderThumbColor);
			// Stroke widths are centred on the path, so doubling it makes the visible ring
			// mStrokeWidth wide outside the fill circle.
			mPaint.setStrokeWidth(mStrokeWidth * 2);
			canvas.drawCircle(mSliderThumbBounds.centerX(), mSliderThumbBounds.centerY(), mSliderThumbDiameter / 2, mPaint);
			mPaint.setColor(mSliderStrokeColor);
			mPaint.setStyle(Style.STROKE);
			canvas.drawCircle(mSliderThumbBounds.centerX(), mSliderThumbBounds.centerY(), mSliderThumbDiameter / 2, mPaint);
		}
		
		// The paint is shared, so style, color and width are set again here whatever branch ran
		// above.
		mPaint.setStyle(Style.FILL_AND_STROKE);
		mPaint.setColor(mSliderStrokeColor);
		mPaint.setStrokeWidth(mStrokeWidth * 2);

		//draw line to bottom
		canvas.drawLine(mSliderThumbBounds.centerX(), mSliderThumbBounds.bottom, mSliderThumbBounds.centerX(), mGraphBottom, mPaint);		
	}
	
	/**
	 * This method should be called when the slider is being dragged. 
	 * The graph bounds should be set before this is called
	 * @param x position to move to
	 */
	public void moveSlider(float x) {
		// Clamps the centre to the graph's horizontal range; it needs setGraphBounds first, or the
		// rects are null.
		x = Math.max(x, mGraphLeft);
		x = Math.min(x, mGraphRight);
		
		// An equal x keeps the previous direction, which is null until the first real move.
		if (x < mSliderThumbBounds.centerX()) {
			mSlideDirection = SlideDirection.slidingLeft;				
		}else if (x > mSliderThumbBounds.centerX()) {
			mSlideDirection = SlideDirection.slidingRight;
		}
		
		// Only horizontal edges move, and they use the bare diameter without the stroke. After the
		// first move the bounds are therefore 2 * mStrokeWidth narrower than when they were set.
		mSliderThumbBounds.left = x - (mSliderThumbDiameter / 2f);
		mSliderThumbBounds.right = x + (mSliderThumbDiameter / 2f);
		
		mHitRect.left = x - (mSliderThumbDiameter / 2f) - mHitRectBuffer;
		mHitRect.right = x + (mSliderThumbDiameter / 2f) + mHitRectBuffer;
	}
	
	public void setSliderDataIndex(int sliderDataIndex) {
		mCurrentSliderDataIndex = sliderDataIndex;
	}
	
	public int getSliderDataIndex() {
		return mCurrentSliderDataIndex;
	}
	
	public SlideDirection getSlideDirection() {
		return mSlideDirection;
	}
	
	/**
	 * Get the current bounds of the slider circle 
	 * @return RectF containing the bounds of the circle
	 */
	public RectF getThumbBounds() {
		// This returns the live object; changing it moves the thumb.
		return mSliderThumbBounds;
	}
	
	/**
	 * Get the bounds of the 'hit' rectangle, which is slightly larger than the circle itself.
	 * This can be used to detect 'click' events on the slider circle
	 * @return RectF containing the bounds of the hit rect
	 */
	public RectF getHitRect() {
		return mHitRect;
	}
	
	public float getSlidePosition() {
		return mSliderThumbBounds.centerX();
	}
}
