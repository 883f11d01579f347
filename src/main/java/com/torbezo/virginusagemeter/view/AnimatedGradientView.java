/*
 * Draws a two-colour gradient into a bitmap larger than the surface and slides it slowly back and
 * forth by redrawing on a background thread. surfaceChanged builds the bitmap from the new surface
 * size, works out the two end offsets and starts an AnimationThread. About ten times a second the
 * thread turns the elapsed time into a 0→1→0 fraction, moves the shared Matrix to match, and draws
 * through doDraw while holding the view's lock. surfaceDestroyed stops and joins the thread before
 * recycling the bitmap, and in the layout editor draw paints the gradient without moving it.
 */
package com.torbezo.virginusagemeter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torbezo.virginusagemeter.R;

public class AnimatedGradientView extends SurfaceView implements SurfaceHolder.Callback{
	
	private Paint mPaint;
	
	private int mDuration;
	private Bitmap mGradientBitmap;
	private AnimationThread mAnimationThread;

	/**
	 * Sets a 5000 ms half-cycle and asks for an 8-bit-per-channel surface to match the ARGB_8888
	 * bitmap drawn onto it.
	 */
	public AnimatedGradientView(Context context,AttributeSet attrs,int defStyle )
	{
		super(context,attrs,defStyle);
		mDuration = 5000;
		mPaint = new Paint();
		
		getHolder().addCallback(this);
	    getHolder().setFormat(PixelFormat.RGBA_8888);
	}
	
	
	public AnimatedGradientView(Context context,AttributeSet attrs )
	{
		this(context,attrs,0);
		
		getHolder().addCallback(this);
	    getHolder().setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * At runtime the animation thread draws the surface, so this override paints the static
	 * gradient only in the layout editor's preview.
	 */
	@Override
	public void draw (Canvas canvas)
	{
	
		if(isInEditMode())
		{
			mGradientBitmap = createGradientBitmap(this.getWidth(),this.getHeight());
			canvas.drawBitmap(mGradientBitmap, 0.0f, 0.0f,mPaint );
		}
	}
	
	/**
	 * Nothing starts here because the bitmap and offsets depend on the size that surfaceChanged
	 * receives.
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// The thread of an earlier size is stopped first, as for a destroyed surface.
		if (mAnimationThread != null)
		{
			surfaceDestroyed(holder);
		}

		if (mGradientBitmap != null) 
		{
			mGradientBitmap.recycle();
			mGradientBitmap = null;
		}
		// The offsets below use the new bitmap's size, so it must exist before they are computed.
		mGradientBitmap = createGradientBitmap(width,height);

		int startX = 0;
		// The bitmap is never smaller than the surface, so these offsets are zero or negative. For
		// 1080x1920 the bitmap is 2160x3840, giving startY -1920 and endX -1080: the motion goes
		// from bottom-left aligned to top-right aligned.
		int startY = height - mGradientBitmap.getHeight();
		int endX = width - mGradientBitmap.getWidth();
		int endY = 0;

		mAnimationThread = new AnimationThread(startX,startY,endX,endY);
		mAnimationThread.start();
	}
	
	/**
	 * Portrait or square surfaces get twice their size in each direction. Landscape ones get their
	 * own width and 1.5 times that width as height, so 1920x1080 gives 1920x2880 and endX becomes
	 * 0, leaving only vertical motion.
	 */
	private Bitmap createGradientBitmap(int width,int height)
	{
		int gradientWidth = 2 * width;
		int gradientHeight = 2 * height;

		if (height < width)
		{
			gradientHeight = (int) ((float) width * 1.5f);
			gradientWidth = width;
		}
		
		Bitmap gradientBitmap = Bitmap.createBitmap(gradientWidth, gradientHeight,Bitmap.Config.ARGB_8888);
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
						new int[] {
								getContext().getResources().getColor(R.color.login_gradient_start),
								getContext().getResources().getColor(R.color.login_gradient_end) 
								});

		
		gradientDrawable.setDither(true);
		gradientDrawable.setSize(gradientWidth, gradientHeight);
		// The bounds set the area the drawable fills, so without them nothing would be painted
		// into the bitmap.
		gradientDrawable.setBounds(0, 0, gradientWidth, gradientHeight);
		Canvas c = new Canvas(gradientBitmap);
		gradientDrawable.draw(c);
		
		return gradientBitmap;
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// The loop checks this flag only between frames, so the thread is woken and waited for
		// before the bitmap it draws is recycled.
		mAnimationThread._IsRunning = false;
		mAnimationThread.interrupt();
		try
		{
			mAnimationThread.join();
		}
		catch (InterruptedException e)
		{
		}
		mGradientBitmap.recycle();
	}
	
	/**
	 * Called only by the animation thread while it holds the view's lock, and it draws with that
	 * thread's current translation.
	 */
	public void doDraw(Canvas canvas)
	{
		canvas.drawBitmap(mGradientBitmap, mAnimationThread.mMatrix, mPaint );
	}
	
	
	/**
	 * Each thread interpolates its translation linearly from the start offset toward the end
	 * offset, keeping the distance as a delta.
	 */
	private class AnimationThread extends Thread
	{
		private float _StartX ;
	    private float _DeltaX ;

	    private float _StartY ;
	    private float _DeltaY ;
	    private Matrix mMatrix;

	    private volatile boolean _IsRunning ;
	    private long mStartTime;
	    

	       
		AnimationThread( float startX , float startY, float endX, float endY )
	    {
	        this._StartX = startX ;
	        this._DeltaX = endX - startX ;

	        this._StartY = startY;
	        this._DeltaY = endY - startY ;

	        this._IsRunning = true ;
	        
	        mMatrix = new Matrix();
	    }
		
		@Override
		public void run()
		{
			
			mStartTime = System.currentTimeMillis();
			while(_IsRunning && _IsRunning)
			{
				float value = getAnimationFraction();
				// Rounding to whole pixels keeps the bitmap on pixel boundaries. With the
				// 1080x1920 offsets, a fraction of 0.5 gives a translation of (-540, -960).
				mMatrix.setTranslate(Math.round(_StartX + (_DeltaX * value)), Math.round(_StartY + (_DeltaY * value)));
				
				// lockCanvas can return null when the surface is not ready, so that frame is
				// skipped and the thread sleeps before trying again.
				Canvas canvas = getHolder().lockCanvas();
				if( canvas != null )
				{
					synchronized( AnimatedGradientView.this )
					{
						doDraw( canvas );
						getHolder().unlockCanvasAndPost( canvas );
					}
				}
				
				try
				{
					// An interrupt from surfaceDestroyed ends this sleep early so the loop
					// re-checks its flag at once.
					Thread.sleep(100);
				}
				catch(InterruptedException e )
				{
					
				}
			}	
			
		}
		
		/**
		 * Returns a triangle wave with a period of two durations. With 5000 ms, 2500 ms elapsed
		 * gives 0.5 rising, 5000 gives 1.0, and 7500 gives tmp = 2500, which is 0.5 falling. At
		 * 10200 ms the start time moves forward by 10000, so 200 ms gives 0.04.
		 */
		private float getAnimationFraction()
	    {
	        float result = 0 ;
	        long currTime = System.currentTimeMillis();
	        long elapsedTime = currTime - mStartTime;

	        // Check if the time is more than two durations. If that is the case, slide
	        // the start time backwards to within the bounds and loop around again
	        if ( elapsedTime/mDuration >= 2 )
	        {
	            mStartTime += ( mDuration * 2 ) ;
	            elapsedTime -= ( mDuration * 2 );
	        }

	        if ( elapsedTime < mDuration )
	        {
	            result = (float) ( (double)elapsedTime / mDuration );
	        }
	        else
	        {
	            long tmp = mDuration - elapsedTime%mDuration ;

	            result = (float) ( (double)tmp / mDuration );
	        }

	        return result ; 
	    }
	}
	
}
