package com.torbezo.common.library.graph;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbezo.common.library.R;
import com.torbezo.common.library.utils.GeneralUtils;
import com.torbezo.common.library.widgets.IViewPagerFocusedChild;

import java.util.ArrayList;
import java.util.List;

public class FilledLineGraphView extends View implements IViewPagerFocusedChild {
	
	private static int DEFAULT_HEIGHT = 300; // 300px
	private static int DEFAULT_WIDTH = 300; // 300px
	
	private static int DEFAULT_LABELSIZE_DP = 15; // 15dp
	
	private static int DEFAULT_HITRECT_BUFFER = 30; // 30dp
	
	private float mLabelSize;
	private float mHitRectBuffer;

	private int mNumberOfXLabels = 4;
	
	/**
	 * Also holds the single-point duplicate and is reduced in place by grouping, which puts copies
	 * in place of the averaged items; mOriginalDataSet keeps the caller's list.
	 */
	private List<LineGraphItem>	 mDataSet; // The actual data set, may be different size to original if data is grouped
	private float mMinValue = Integer.MAX_VALUE;
	private float mValueSpread = 0;
	private float mNegativeAdjustment = 0;

	/**
	 * Holds one less than the configured maximum, since setMaxDataItems subtracts one.
	 */
	private int mMaxItemsBeforeGrouping = 100;
	
	private int mStrokeColor = Color.BLACK;
	private int mStrokeWidth = 4;

	private int mFillColor = Color.LTGRAY;
	
	private int mBackgroundColor = Color.WHITE;
	private Bitmap mGraphCache;

	private List<LineGraphItem> mOriginalDataSet = null;
	
	private int mTextColor = Color.BLACK;
	
	private boolean mScreenPositionsCalculated = false;
	
	/// Slider variables
	private LineGraphSlider mGraphSlider;
	private boolean mSnapToValue;
	
	// The paint object for this custom view
	private Paint mPaint;

	/// Slider listener
	private FilledLineGraphView.OnSliderValueChangeListener mListener = null;
	
	public FilledLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mLabelSize = GeneralUtils.convertDPToPX(context, DEFAULT_LABELSIZE_DP);
		mHitRectBuffer = GeneralUtils.convertDPToPX(context, DEFAULT_HITRECT_BUFFER);
		
		mSnapToValue = true;
		
		mGraphSlider = new LineGraphSlider(60);
		mGraphSlider.setSliderThumbColor(mFillColor); // Same as fill at this point
		mGraphSlider.setHitRectBuffer(mHitRectBuffer);
		
		mDataSet = new ArrayList<LineGraphItem>();

		mPaint = new Paint();

		initAttributes(context, attrs);
	}
	
	private void initAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.FilledBarGraphView);

		setBackgroundColor(a.getColor(R.styleable.FilledBarGraphView_backgroundColor,
				mBackgroundColor));

		setFillColor(a.getColor(R.styleable.FilledBarGraphView_fillColor,
				mFillColor));

        setStrokeColor(a.getColor(R.styleable.FilledBarGraphView_strokeColor,
                mStrokeColor));

        setStrokeWidth(a.getDimensionPixelSize(R.styleable.FilledBarGraphView_strokeWidth,
                mStrokeWidth));

        setTextColor(a.getColor(R.styleable.FilledBarGraphView_textColor,
                mTextColor));

        setTextSize(a.getDimensionPixelSize(R.styleable.FilledBarGraphView_textSize,
                Math.round(mLabelSize)));
		
		setSnapToData(a.getBoolean(R.styleable.FilledBarGraphView_snapToValues,
				mSnapToValue));
		
		setMaxDataItems(a.getInteger(R.styleable.FilledBarGraphView_maxDataItemsBeforeAveraging,
				mMaxItemsBeforeGrouping));
		
		setSliderThumbDragDiameter(a.getDimensionPixelSize(R.styleable.FilledBarGraphView_sliderThumbDiameter,
				60)); // Default thumb diameter
		
		setSliderThumbBitmapResource(a.getResourceId(R.styleable.FilledBarGraphView_sliderThumbImageResourceID, -1));
    }
	
	/**
	 * Thins mDataSet in place once it reaches mMaxItemsBeforeGrouping items. With 250 items and
	 * 99, the step is 250/99+1 = 3: indices divisible by 3 are kept and take the average of the
	 * removed items that followed them, while the others are removed. The walk runs backwards so
	 * removals never shift indices not yet visited, and it starts at size-2 so the last point
	 * stays unaveraged.
	 */
	private void calculateDataGrouping()
	{
		// A limit of zero, from a maximum of 1, divides by zero here.
		int sampleTypeData = (mDataSet.size() / mMaxItemsBeforeGrouping) + 1; // Sample averages based on the modulous remainder
		float totalGroupingValues = 0; // Used to arrage the grouped values
		float numberGroupingValues = 0; // Used to arrage the grouped values
		if (sampleTypeData>1)
		{
			// Index 0 is always divisible by the step, so the first point is never removed.
			for (int i=mDataSet.size()-2; i>=0; i--) // Evaluate if it is time to consolidate data AND DONT REMOVE START OR END
			{
				if (!((i % sampleTypeData) == 0)) // IF this value is to be removed
				{
					totalGroupingValues += mDataSet.get(i).getValue();
					numberGroupingValues ++;
					
					mDataSet.remove(i);
				}
				else
				{
					if (numberGroupingValues > 0)
					{
						// A copy takes the average, so the caller's item keeps its own value.
						mDataSet.set(i, mDataSet.get(i).clone());
						mDataSet.get(i).setValue(totalGroupingValues / numberGroupingValues); // Set the current graphitem as the grouped average.
					}
					totalGroupingValues = 0;
					numberGroupingValues = 0;
				}
			}
		}
	}
	
	/**
	 * The caller's list is kept by reference and re-read by setMaxDataItems; items are shared, so
	 * layout writes their screen coordinates, while grouping averages into copies.
	 */
	public void setData(List<LineGraphItem> data) {
		
		mOriginalDataSet = data;

		mDataSet.clear();
		mDataSet.addAll(mOriginalDataSet);

		if (mDataSet.size() == 1)
		{
			// Duplicate the single point so there is a line to draw
			mDataSet.add(mDataSet.get(0).clone());
		}
		
		// Grouping must run before the spread, so the range is taken from the averaged values
		// actually drawn. An empty set has no range, and onDraw paints only the background for it.
		calculateDataGrouping();
		if (!mDataSet.isEmpty()) {
			calculateDataSpread();
		}
		
		// Also make sure the slider is pointing to the right piece of data
		mGraphSlider.setSliderDataIndex(mDataSet.size() - 1);

		// trigger a re-drawn
		mScreenPositionsCalculated = false;
		
		invalidate();
	}
	
	@Override
    public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	public void setFillColor(int color) {
		mFillColor = color;
		
		mGraphSlider.setSliderThumbColor(color);
	}
	
	public void setStrokeColor(int color) {
		mStrokeColor = color;
		
		mGraphSlider.setStrokeColor(color);
	}
	
	public void setStrokeWidth(int widthInPX) {
		mStrokeWidth = widthInPX;
		
		mGraphSlider.setStrokeWidth(widthInPX);
		
		mScreenPositionsCalculated = false;
	}
	
	public void setTextSize(int textSizePX) {
		mLabelSize = textSizePX;
	}
	
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}
	
	public void setSliderThumbDragDiameter(int diameter) {
		mGraphSlider.setSliderThumbDiameter(diameter);
		
		forceLayout();
	}
	
	public void setSliderThumbBitmapResource(int resourceID) {
		if (resourceID != -1)
		{
			mGraphSlider.setSliderThumbBitmap(getContext(), resourceID);
			
			forceLayout();
		}
	}
	
	/**
	 * Resets the grouping limit to one less than maxItems and re-runs setData so a list already
	 * shown is regrouped.
	 */
	public void setMaxDataItems(int maxItems) {
		mMaxItemsBeforeGrouping = maxItems - 1;
		
		// Force a new grouping on the last data set, in case its larger than the maxDataItems
		if (mOriginalDataSet != null)
		{
			setData (mOriginalDataSet);
		}
	}

	public void setSnapToData(boolean doSnapToValue) {
		mSnapToValue = doSnapToValue;
	}
	
	/**
	 * Listener notified when the slider moves to a different data point
	 *
	 */
	public interface OnSliderValueChangeListener
	{
		public void onSliderValueChanged(float value, Object labelObject);
	}
	
	/**
	 * Set the listener so we know when the slider value changes
	 */
	public void setOnSliderValueChangeListener(FilledLineGraphView.OnSliderValueChangeListener listener)
	{
		mListener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (getWidth()>0 && getHeight()>0)
		{
			// Positions are worked out lazily because width and height are only known after
			// layout.
			if (!mScreenPositionsCalculated)
			{
				calculateScreenPosition();
			}
			
			// Draw the the data points
	        canvas.drawColor(mBackgroundColor);
			
			// The background is still painted for an empty set before returning.
			if (mDataSet == null || mDataSet.size() == 0) {
				return;
			}

	        mPaint.setAntiAlias(true);

	        // The cached bitmap is cleared whenever positions are recalculated, so the path and
	        // labels are only redrawn after a layout or data change.
	        if (mGraphCache == null)
	        {
	        	preDrawGraph();
	        }		
	        
	        canvas.drawBitmap(mGraphCache, 0, 0, mPaint); // Draw the pre prepared graph
	        
        	// Draw the slider point
        	mGraphSlider.onDraw(canvas);
		}
	}

	/**
	 * Maps each value to a pixel point: x is spaced evenly from the graph left, y rises from the
	 * graph bottom by (value + negative shift - min) scaled to the drawable height, less half the
	 * stroke.
	 */
	private void calculateScreenPosition() {

		if ((getHeight() != 0) || (getWidth() != 0))
		{
			float value;
			
			mScreenPositionsCalculated = true;
 
			// Evaluate the plain distance between each data point
			float xPlainDistance = ( (float)getGraphDrawableWidth() / (mDataSet.size() - 1f));
			float valueAdjustementScale = ( (float)getGraphDrawableHeight() / mValueSpread);
			
	        int dataSeriesCount = 0; // Used to calculate the horizontal placements
	        
	        for (int i=0; i<mDataSet.size(); i++) {
	            
	            LineGraphItem item = mDataSet.get(i);
	            
	            value = item.getValue() + mNegativeAdjustment;
	            
	            item.mScreenCoords.y = getGraphBottom() - // Horizontal Bottom of this Line Graph
	            						(((value - mMinValue) * valueAdjustementScale)) -
	            						(mStrokeWidth / 2);
	            
	            item.mScreenCoords.x = (dataSeriesCount * xPlainDistance) + getGraphLeft(); // This object should always start at the padding left
	            
	            dataSeriesCount++;
	        }
	        
            // Update the slider bounds
            mGraphSlider.setGraphBounds(
            		getGraphTop(),
            		getGraphBottom(),
            		getGraphLeft(),
            		getGraphRight()
            		);
        
            // The old bitmap is recycled and dropped so onDraw rebuilds it at the new positions.
            if (mGraphCache != null)
        	{
        		mGraphCache.recycle();
        	}
        	mGraphCache = null;
		}
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (mGraphSlider != null)
				{
					mGraphSlider.moveSlider(event.getX());
					
					checkForSliderPointChange();
					invalidate();
				}
				break;
				
			case MotionEvent.ACTION_DOWN:
				// Only a press that lands inside the thumb's hit rect returns true; the result of
				// DOWN decides whether later MOVE and UP events reach this view.
				if (mGraphSlider != null && mGraphSlider.getHitRect()!=null)
				{
					handled = mGraphSlider.getHitRect().contains(event.getX(), event.getY());
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (mSnapToValue)
				{
					snapToValue();
				}
				
				invalidate();
				break;
        }
		
		// Only true when a press starts on the slider thumb
		return handled;
	}
	
	/**
	 * Finds the first point right of the slider, then picks whichever of it and the point before
	 * it is nearer. If the slider lies left of every point, the first point is used; if right of
	 * every point, i ends at the size and the last two points are compared.
	 */
	private void snapToValue() {
		
		// Should try and snap to nearest grouped value
		LineGraphItem prevGraphItem = null,
				currentGraphItem = null;
		
		int i;
		// Start at the first point
		for (i=0; i<mDataSet.size(); i++) {
			// Compare with the current slider position
			currentGraphItem = mDataSet.get(i);
			if (currentGraphItem.getScreenCoordinates().x > mGraphSlider.getSlidePosition()) {
				break;
			}
		}

		if (i != 0) {
			prevGraphItem = currentGraphItem;
			currentGraphItem = mDataSet.get(i-1);
			
			// Calculate the distance to the data points
			float distToPrevious = Math.abs(currentGraphItem.getScreenCoordinates().x - mGraphSlider.getSlidePosition());
			float distToNext = Math.abs(prevGraphItem.getScreenCoordinates().x - mGraphSlider.getSlidePosition());
			
			if (distToPrevious > distToNext) {
				currentGraphItem = prevGraphItem;
			}
		}

		// Now move the slider to this location
		mGraphSlider.moveSlider(currentGraphItem.getScreenCoordinates().x);
		
		if (mListener != null)
		{
			mListener.onSliderValueChanged(currentGraphItem.getValue(), currentGraphItem.getLabelObject());
		}
	}
	
	/**
	 * Walks from the slider's stored index in the slide direction until it passes the slider, then
	 * stores the point just behind it. The listener is only told when the walk moved off the
	 * starting index.
	 */
	private void checkForSliderPointChange() {
		
		int origDataIndex = mGraphSlider.getSliderDataIndex();
		int dataIndex = mGraphSlider.getSliderDataIndex(); // Default to the current data index
		LineGraphItem returnItem = null;
		
		while (dataIndex<mDataSet.size() && dataIndex >= 0)
		{
			returnItem = mDataSet.get(dataIndex);
			
			if (mGraphSlider.getSlideDirection() == LineGraphSlider.SlideDirection.slidingLeft)
			{
				if (returnItem.getScreenCoordinates().x < mGraphSlider.getSlidePosition())
				{
					returnItem = mDataSet.get(dataIndex+1);
					
					mGraphSlider.setSliderDataIndex(dataIndex + 1);
					break;
				}

				dataIndex--;
			}
			else if (mGraphSlider.getSlideDirection() == LineGraphSlider.SlideDirection.slidingRight)
			{
				if (returnItem.getScreenCoordinates().x > mGraphSlider.getSlidePosition())
				{
					returnItem = mDataSet.get(dataIndex-1);
					
					mGraphSlider.setSliderDataIndex(dataIndex - 1);
					break;
				}
					
				dataIndex++;
			}
			else
			{
				break;
			}
		}
		
		if (dataIndex != origDataIndex && mListener != null && returnItem!= null)
		{
			mListener.onSliderValueChanged(returnItem.getValue(), returnItem.getLabelObject());
		}
	}
	
	/**
	 * Sample values for the layout editor preview; the negatives exercise the negative shift.
	 */
	private void createTempExampleData() {
		List<FilledLineGraphView.LineGraphItem> dataReturn = new ArrayList<FilledLineGraphView.LineGraphItem>();
		dataReturn.add(new FilledLineGraphView.LineGraphItem(20));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(40));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(200));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(150));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(400));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(-100));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(60));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(800));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(150));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(400));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(0));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(20));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(200));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(150));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(400));
		dataReturn.add(new FilledLineGraphView.LineGraphItem(-100));
		
		setData(dataReturn);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Get the width measurement
        int width = getMeasurement(widthMeasureSpec, DEFAULT_WIDTH);
        // Get the height measurement
        int height = getMeasurement(heightMeasureSpec, DEFAULT_HEIGHT);

        // MUST call this to save the dimensions we've calculated
        setMeasuredDimension(width, height);
        
        // If this is in edit view, then load up some example data
        if (isInEditMode() && mOriginalDataSet == null)
        {
        	createTempExampleData();
        }

        // A new measure may change the size, so positions are recalculated on the next draw.
        mScreenPositionsCalculated = false;
    }

    /**
     * Determines a dimension of this view
     * @param measureSpec A measureSpec packed into an int
     * @param preferred The preferred size of the view
     * @return The size of this view based on the preferred size and
     * the given measure spec
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch(MeasureSpec.getMode(measureSpec)) {
            /*
             * This means the size of this view has been given.
             */
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            /*
             * This means this view can be of any size up to the
             * given size (decided by the size of the parent).
             * The preferred size is used if it fits.
             */
            case MeasureSpec.AT_MOST:
                // The limit is reduced by both paddings before comparing with the preferred size.
                measurement = Math.min(specSize - (getPaddingLeft() + getPaddingRight()), preferred);
                break;
            case MeasureSpec.UNSPECIFIED:
            	measurement = preferred;
            	break;
        }
        
        return measurement;
    }

    /**
     * Sets mMinValue, mValueSpread and mNegativeAdjustment. Requires at least one item, since item
     * 0 seeds the min and max.
     */
    private void calculateDataSpread() {
		float maxValue = mDataSet.get(0).getValue();
		float minValue = mDataSet.get(0).getValue();

		for (LineGraphItem dataItem : mDataSet) {
			if (maxValue<dataItem.getValue()) {
				maxValue = dataItem.getValue();
			}
			if (minValue>dataItem.getValue()) {
				minValue = dataItem.getValue();
			}
		}
	    
		// This data spread is made to start from zero, unless the data has negs
		if (minValue < 0)
	    {
	    	// A minimum of -100 with a maximum of 800 shifts everything up by 100, giving a range
	    	// 0..900.
	    	mNegativeAdjustment = Math.abs(minValue); // How much we're going to shift the whole range up
	        maxValue += mNegativeAdjustment;
	        minValue = 0;
	    }
	    else
	    {
	    	mNegativeAdjustment = 0;
	    }
		
		// Give flat data a range to sit in
		if ((maxValue - minValue) == 0)
		{
			// Flat data with a value of zero is given the range -1..1 so the line sits mid-height.
			if (maxValue == 0)
			{
				minValue = -1;
				maxValue = 1;
			}
			else
			{
				// Flat data with a value of 50 becomes 0..100, keeping the line at half height.
				minValue = maxValue - Math.abs(maxValue);
				maxValue += maxValue;
			}
		}
		
		mMinValue = minValue;
		mValueSpread = maxValue - minValue;
		
		// Still reached when the flat value is negative, since min and max then both stay at zero;
		// 1 is used instead.
		if (mValueSpread == 0)
		{
			mValueSpread = 1; // Prevent div by zero issues
		}
	}
	
	/**
	 * Returns the thumb's bounds in window coordinates, grown by the hit buffer on each side; it
	 * is empty if the thumb has no bounds yet.
	 */
	@Override
	public RectF getViewRectToFocus() {

		RectF bounds = mGraphSlider.getThumbBounds();
		RectF viewbounds = new RectF();
		
		if (bounds != null) {
			viewbounds.top = bounds.top;
			viewbounds.bottom = bounds.bottom;
			viewbounds.left = bounds.left;
			viewbounds.right = bounds.right;

			int container[] = new int[2];
			this.getLocationInWindow(container);
			viewbounds.top += container[1] - mHitRectBuffer;
			viewbounds.bottom += container[1] + mHitRectBuffer;
			viewbounds.left += container[0] - mHitRectBuffer;
			viewbounds.right += container[0] + mHitRectBuffer;
		}

		return viewbounds;
	}
	
	/**
	 * Renders the filled area, outline and bottom labels into an ARGB bitmap the size of the view,
	 * so onDraw only blits it.
	 */
	private void preDrawGraph() {

		mGraphCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mGraphCache);
		
		PointF startCoord = mDataSet.get(0).mScreenCoords;
		
		Path path = new Path();
		
		path.moveTo(startCoord.x, startCoord.y); // Start at the existing Graphoccupying point
		
		PointF screenCoordF = new PointF();
		
		// Adds the vertices to the path
	    for (int i=1; i<mDataSet.size(); i++)
	    {
	        screenCoordF = mDataSet.get(i).getScreenCoordinates();
	        
	        path.lineTo(screenCoordF.x, screenCoordF.y);
	    }
	    
	    // Go down to close shape
        path.lineTo(screenCoordF.x, getGraphBottom());
	    
	    // Go back to start and close the shape
        path.lineTo(getGraphLeft(), getGraphBottom()); // add a left bottom corner point as well
	    path.lineTo(startCoord.x, startCoord.y); // Close the path
	    
	    Paint graphPaint = new Paint();
	    
	    graphPaint.setAntiAlias(true);
		
	    // Create the fill on this shape
	    graphPaint.setColor(mFillColor);
	    // Fill and stroke are drawn as two passes so the outline colour lies over the fill edge.
	    graphPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    canvas.drawPath(path, graphPaint);
	    
	    // Create the Stroke on this shape
	    graphPaint.setColor(mStrokeColor);
	    graphPaint.setStrokeWidth(mStrokeWidth);
	    graphPaint.setStyle(Paint.Style.STROKE);
	    canvas.drawPath(path, graphPaint);
	    
	    // Set up the labels along the bottom
	    graphPaint.setColor(mTextColor);
	    graphPaint.setStyle(Paint.Style.FILL);
	    graphPaint.setTextAlign(Paint.Align.CENTER);
	    graphPaint.setTextSize(mLabelSize);
	    
		int labelsDrawn = 0;
		
		// Spread the labels evenly across the data points
		int labelIndexSkip = mDataSet.size() / (mNumberOfXLabels - 1);
		int maxLabelsToDraw = Math.min(mNumberOfXLabels, mDataSet.size());
		
		Object lastLabelObject = null;
	    // Draw the labels under the graph
	    for (int i=0; i<mDataSet.size(); i++)
	    {
	        screenCoordF = mDataSet.get(i).getScreenCoordinates();
	        
	        // The previous label's object is passed on so a date label can omit a repeated month.
	        if (labelIndexSkip == 0 || i % labelIndexSkip == 0)
	        {
		        canvas.drawText(
		        		mDataSet.get(i).getLabelString(lastLabelObject),
		        		screenCoordF.x,
		        		getGraphBottom() + mLabelSize, // Sit on the bottom
		        		graphPaint);
		        
		        labelsDrawn++;
		        
		        lastLabelObject = mDataSet.get(i).getLabelObject();
	        }
	    }
	    
	    // When the skip falls short of the label count, the last point is labelled too;
	    // screenCoordF still holds that point's position from the loop.
	    if (labelsDrawn != maxLabelsToDraw)
		{
	    	// Go with the last data point
			canvas.drawText(
					mDataSet.get(mDataSet.size()-1).getLabelString(lastLabelObject),
					screenCoordF.x,
					getGraphBottom() + mLabelSize, // Sit on the bottom
					graphPaint);
		}
	}
    
	private int getGraphDrawableWidth() {
		return getGraphRight() - getGraphLeft();
	}
	
	private int getGraphDrawableHeight() {
		return getGraphBottom() - getGraphTop();
	}
	
	public int getGraphTop() {
		// The top leaves room for the full thumb diameter above the highest point.
		return getPaddingTop() + Math.round(mGraphSlider.getThumbDragDiameter()) + mStrokeWidth;
	}
	
	public int getGraphBottom() {
		// Leaves room for a line of labels plus a third of their size below the line.
		return (int) (getHeight() - getPaddingBottom() - Math.round(mLabelSize) - (mLabelSize / 3f) - (mStrokeWidth / 2));
	}
	
	public int getGraphLeft() {
		return getPaddingLeft() + (Math.round(mGraphSlider.getThumbDragDiameter() / 2f)) + (mStrokeWidth / 2);
	}
	
	public int getGraphRight() {
		// Left padding is used twice because right padding is taken to be the same.
		return getWidth() -														// Width available
				getPaddingLeft() -														// Assume Right and left are the same
				(Math.round(mGraphSlider.getThumbDragDiameter() / 2f)) -	 			// Padding to keep the circle inside boundaries
				(mStrokeWidth / 2);														// Half the stroke so that the midpoint is on the edge
	}
	
	/**
	 * One data point: a value and its computed screen position. Subclasses supply the axis label
	 * and the object passed to the listener.
	 */
	public static class LineGraphItem {
		private float mValue; // actual value allocated to this item
		private PointF mScreenCoords; // Horizontal and vertical location on screen (in the context of this view)

		public LineGraphItem(float value) {
			mValue = value;
			
			mScreenCoords = new PointF();
		}
		
		public void setScreenCoords(float x, float y)
		{
			mScreenCoords.x = x;
			mScreenCoords.y = y;
		}
		
		public PointF getScreenCoordinates()
		{
			// The live PointF is returned, not a copy, so changes to it move the point.
			return mScreenCoords;
		}
		
		public void setValue(float value)
		{
			mValue = value;
		}
		
		public float getValue()
		{
			return mValue;
		}
		
		/**
		 * The default label is the value rounded to a whole number, ignoring the previous label.
		 */
		public String getLabelString(Object lastLabelObject) {
	        return "" + Math.round(mValue);
	    }
    
		public Object getLabelObject() {
	        return null;
	    }
		
		@Override
		public LineGraphItem clone() {

			return new LineGraphItem(getValue());
		}
	}
}
