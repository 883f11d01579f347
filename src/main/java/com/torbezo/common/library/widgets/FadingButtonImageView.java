/*
 * An ImageView that acts as a button by changing its alpha: pressed or focused uses one level, at
 * rest another, and disabled a third. The three levels are read from layout attributes once at
 * construction, then touch events, focus changes and setEnabled each choose which level to apply.
 */
package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torbezo.common.library.R;

public class FadingButtonImageView
	extends ImageView
{
	private Integer mFocusAlpha;
	private Integer mUnfocusAlpha;
	private Integer mDisabledAlpha;
	private Boolean mIsEnabled = true;
	
	public FadingButtonImageView(Context context)
	{
		super(context);
		initAttributes(null);
	}

	public FadingButtonImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initAttributes(attrs);
	}
	
	FadingButtonImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}
	
	/**
	 * Gets the XML attributes from the layout for use.
	 * @param attrs
	 */
	private void initAttributes(AttributeSet attrs)
	{
		TypedArray buttonAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.FadingButtonImageView);
		
		// Defaults are 180 for pressed or focused, 255 (fully opaque on the 0–255 scale) at rest,
		// and 180 when disabled.
		mFocusAlpha = buttonAttrs.getInteger(R.styleable.FadingButtonImageView_focusalpha, 180);
		mUnfocusAlpha = buttonAttrs.getInteger(R.styleable.FadingButtonImageView_unfocusalpha, 255);
		mDisabledAlpha = buttonAttrs.getInteger(R.styleable.FadingButtonImageView_disabledalpha, 180);
		// This must come after the three alpha reads, because setEnabled applies mDisabledAlpha or
		// mUnfocusAlpha at once.
		setEnabled(buttonAttrs.getBoolean(R.styleable.FadingButtonImageView_isenabled, true));
		
		buttonAttrs.recycle();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		// While disabled, every event is reported as handled but never reaches the base class and
		// changes no alpha.
		boolean eventHandled = true;
		if(mIsEnabled)
		{	
			// The mask strips the pointer index bits, so a second finger reads as
			// ACTION_POINTER_DOWN and not as ACTION_DOWN.
			final int action = ev.getAction() & MotionEvent.ACTION_MASK;

			boolean shouldFade = false;
			Rect buttonRect = new Rect();
			getDrawingRect(buttonRect);
			
			// Always fade if this is the first finger down
			if(action == MotionEvent.ACTION_DOWN)
			{
				shouldFade = true;
			}
			// When it's moving make sure the finger is still inside the bounds
			else if(action == MotionEvent.ACTION_MOVE)
			{
				if(buttonRect.contains(Math.round(ev.getX()), Math.round(ev.getY())))
				{
					shouldFade = true;
				}
			}
			
			// ACTION_UP, ACTION_CANCEL, other pointer actions and a move outside the view all
			// restore the resting alpha.
			if(shouldFade)
			{
				setAlpha(mFocusAlpha);
			}
			else
			{	
				setAlpha(mUnfocusAlpha);
			}
			
			// Pass onTouchEvent to the base class
			eventHandled = super.onTouchEvent(ev);
		}
		return eventHandled;
	}
	
	@Override
	public void setEnabled(boolean enabled) 
	{
		// Fade out if disabled
		if(!enabled)
		{
			setAlpha(mDisabledAlpha);
		}
		else
		{	
			setAlpha(mUnfocusAlpha);
		}
		
		mIsEnabled = enabled;
		super.setEnabled(enabled);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) 
	{
		if(gainFocus)
		{
			setAlpha(mFocusAlpha);	
		}
		else
		{	
			setAlpha(mUnfocusAlpha);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
