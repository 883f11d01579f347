package com.torbezo.common.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.torbezo.common.library.PageTitleProvider;
import com.torbezo.common.library.R;

/**
 * A view that responds to the state of a {@link android.support.v4.view.ViewPager}
 * in order to provide scrolling title bar.
 * 
 * The ViewPagerHeaderView also allows you (by tapping the left and right
 * edges of the view) to do similarly to the calling of
 * {@link android.support.v4.view.ViewPager#setCurrentItem(int)}. Swiping across
 * the control will scroll the {@link android.support.v4.view.ViewPager} as well. 
 *
 */
public class ViewPagerHeaderView extends View implements OnPageChangeListener {
   private ViewPager mViewPager;
   private GestureDetector mGestureDetector;
   private OnPageChangeListener mPageChangeListener = null; 
   private int mViewPagerScrollState;
   private boolean mLoading;

   private float mCurrentPageOffsetPercentage = 0;
   private int mActivePageIndex;

   private Paint mPaint;
   private PageTitleProvider mTitleProvider;

   private int mHeaderHeight;
   private int mBackgroundColor;
   private int mActiveTitleColor;
   private int mInactiveTitleColor;
   private int mTitleFontSize;

   private int mSelectorStrokeWidth;
   private int mSelectorLength;
   private int mSelectorLineColor;

   private int mFooterStrokeWidth;
   private int mFooterLineColor;

   private int mTitlePaddingBottom;

   private int mMaxTitleWidthOnScreen;
   private int mEdgeGradientWidth;

   private GradientDrawable mLeftFadeGradient;
   private GradientDrawable mRightFadeGradient;

   private int mFontStyle;
   
   public ViewPagerHeaderView(Context context, AttributeSet attrs) {
      super(context, attrs);
      final TypedArray headerStyle = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerHeaderView);
      final TypedArray myStyle = context.getTheme().obtainStyledAttributes(new int[] {
         android.R.attr.colorBackground,
         android.R.attr.textColorPrimary
      });
      // The theme's background and primary text colour serve as defaults when the layout gives no
      // colour.
      final int THEME_BACKGROUND = myStyle.getColor(0, 0x00FF00FF);
      final int THEME_PRIMARYTEXTCOLOR = myStyle.getColor(1, 0x00FF00FF);
      myStyle.recycle();

      mLoading = true;
      mActivePageIndex = 0;

      mHeaderHeight = headerStyle.getDimensionPixelSize(R.styleable.ViewPagerHeaderView_headerHeight,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_height));
      mBackgroundColor = headerStyle.getColor(R.styleable.ViewPagerHeaderView_backgroundColor, THEME_BACKGROUND);
      // The default title size is taken from a throwaway Button so the titles match the platform
      // button text.
      mTitleFontSize = headerStyle.getDimensionPixelSize(R.styleable.ViewPagerHeaderView_textSize,
            Math.round(new Button(context).getTextSize()));
      mActiveTitleColor = headerStyle.getColor(R.styleable.ViewPagerHeaderView_textColor, THEME_PRIMARYTEXTCOLOR);
      // Inactive titles take the active colour unless one is set.
      mInactiveTitleColor = headerStyle.getColor(R.styleable.ViewPagerHeaderView_inactiveTextColor, mActiveTitleColor);
      mSelectorStrokeWidth = headerStyle.getDimensionPixelOffset(R.styleable.ViewPagerHeaderView_indicatorStrokeWidth,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_selectorlineheight));
      mSelectorLength = headerStyle.getDimensionPixelOffset(R.styleable.ViewPagerHeaderView_indicatorLength,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_selectorlinewidth));
      mSelectorLineColor = headerStyle.getColor(R.styleable.ViewPagerHeaderView_indicatorColor,
            getResources().getColor(R.color.viewpagerheader_selectorcolor));
      mFooterStrokeWidth = headerStyle.getDimensionPixelOffset(R.styleable.ViewPagerHeaderView_footerStrokeWidth,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_footerlineheight));
      // The footer line takes the selector colour unless one is set.
      mFooterLineColor = headerStyle.getColor(R.styleable.ViewPagerHeaderView_footerColor, mSelectorLineColor);
      mTitlePaddingBottom = headerStyle.getDimensionPixelOffset(R.styleable.ViewPagerHeaderView_titleOffset,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_titlepaddingbottom));
      mMaxTitleWidthOnScreen = headerStyle.getDimensionPixelOffset(R.styleable.ViewPagerHeaderView_maxTitleWidthOnScreen,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_maximumtitlewidth));
      mEdgeGradientWidth = headerStyle.getDimensionPixelOffset(R.styleable.ViewPagerHeaderView_fadingEdgeWidth,
            getResources().getDimensionPixelSize(R.dimen.viewpagerheader_fadewidth));
      mFontStyle = headerStyle.getInt(R.styleable.ViewPagerHeaderView_textStyle, Typeface.NORMAL);
      headerStyle.recycle();
      mPaint = new Paint();
   }
   
   /**
    * Set view's corresponding ViewPager object. This ViewPagerHeaderView will
    * listen to the pager's page changes- it should be set whenever the
    * ViewPagerHeaderView is being initialized along with the ViewPager.
    * 
    * @param pager View to be paired with this control
    * 
    */
   public void setViewPager(ViewPager pager) {
      mViewPager = pager;
      // The gesture detector exists only once a pager is set; onTouchEvent uses it
      // unconditionally.
      mGestureDetector = new GestureDetector(new HeaderScrollController());
      // This replaces any listener already on the pager; other code should register through
      // setOnPageChangeListener here, which forwards every event.
      mViewPager.setOnPageChangeListener(this);
   }

   /**
    * <p>
    * Set a listener that will be invoked whenever the page changes or is
    * incrementally scrolled. See {@link OnPageChangeListener}. This will
    * fire off whenever <code>ViewPagerHeaderView</code>'s listener fires.
    * @param listener Listener to set
    */
   public void setOnPageChangeListener(OnPageChangeListener listener) {
      mPageChangeListener = listener;
   }

   /**
    * Sets the way the title strings are being obtained for the pages of the
    * corresponding {@link ViewPager}. The titles drawn in the header are
    * taken from the given {@link PageTitleProvider}.
    * 
    * @param titleProvider The PageTitleProvider that is a source of string
    */
   public void setTitleProvider(PageTitleProvider titleProvider) {
      mTitleProvider = titleProvider;
      invalidate();
   }

   /**
    * Get the active page's index. It should be the corresponding index when
    * moving to the next or previous pages in a ViewPager. This is set when
    * the page is scrolled, although it may lag behind it (this is defined by
    * when the ViewPager itself fires off events to {@link OnPageChangeListener#onPageScrolled(int, float, int)}).
    * It should not be treated as a callback.
    * 
    * @return The active page's index. 
    */
   public int getActivePageIndex() { return mActivePageIndex; }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      final int width = MeasureSpec.getSize(widthMeasureSpec);
      final int height = getMeasuredHeight(heightMeasureSpec);

      setMeasuredDimension(width, height);
      // The fade gradients are rebuilt on every measure pass from the current background colour.
      initDrawables(width, height);
   }

   private int getMeasuredHeight(int heightMeasureSpec) {
      final int height = MeasureSpec.getSize(heightMeasureSpec);
      final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

      int measuredHeight = mHeaderHeight;

      // EXACTLY uses the parent's size, AT_MOST caps the configured header height, and any other
      // mode keeps the configured height.
      if (modeHeight == MeasureSpec.EXACTLY)
         measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
      else if (modeHeight == MeasureSpec.AT_MOST)
         measuredHeight = Math.min(height, measuredHeight);
      
      return measuredHeight;
   }

   private void initDrawables(int width, int height) {
      mLeftFadeGradient = new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {
            mBackgroundColor & 0x00FFFFFF + 0,
            mBackgroundColor - 0x42000000
         });
      mRightFadeGradient = new GradientDrawable(Orientation.RIGHT_LEFT, new int[] {
            mBackgroundColor - 0x01000000,
            mBackgroundColor & 0x00FFFFFF + 0
         });
   }

   @Override
   protected void onDraw(Canvas canvas) {
      mPaint.setDither(true);
      mPaint.setAntiAlias(true);

      // Draw background
      mPaint.setColor(mBackgroundColor);
      canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);

      // Draw bottom line/footer
      drawFooterLine(canvas);

      // Order matters: the fades are drawn last so they cover the title ends, and the background
      // first so it covers nothing else.
      drawTitles(canvas);
      drawIndicator(canvas);
      drawFadingGradients(canvas);

      super.onDraw(canvas);
   }

   private void drawTitles(Canvas canvas) {
      float percentagePageOffset = mCurrentPageOffsetPercentage;
      int activePageIndex = mActivePageIndex;

      mPaint.setColor(mActiveTitleColor);
      mPaint.setTextAlign(Align.CENTER);
      mPaint.setTextSize(mTitleFontSize);
      mPaint.setTypeface(Typeface.defaultFromStyle(mFontStyle));
      // Placeholder text is drawn until both a pager and a title provider are set.
      String activeTitle = "TitleOne";

      // Past half a page the next page is treated as active, so the offset becomes negative (0.5
      // to 1 maps to -0.5 to 0) and the index moves up by one; the titles then slide in from the
      // right.
      if (mCurrentPageOffsetPercentage > 0.5) {
         percentagePageOffset = mCurrentPageOffsetPercentage - 1;
         activePageIndex++;
      }

      if (mViewPager != null && mTitleProvider != null) {
         activeTitle = mTitleProvider.getTitle(activePageIndex);
      }

      // Draw active title
      Rect bounds = new Rect();
      mPaint.getTextBounds(activeTitle, 0, activeTitle.length(), bounds);

      // Titles sit above the footer line, the selector line and the bottom padding, so their
      // baseline shifts if any of these widths change.
      float textYPos = getHeight() - mFooterStrokeWidth - mSelectorStrokeWidth - mTitlePaddingBottom;
      float activeTitlePos;

      // Leftmost position of the active title: half its width, shifted further left by any width over the maximum
      int textOverflow = Math.max(bounds.width() - mMaxTitleWidthOnScreen, 0);
      int minPos = bounds.width() / 2 - textOverflow;
      int titleTravel = getWidth() - (minPos * 2);
      // The title centre follows the page offset across titleTravel but is clamped at minPos, so
      // it stops at the left edge. Example: width 480, title 100 wide, max 200: minPos 50,
      // titleTravel 380; offset 0.25 gives 240 - 95 = 145.
      activeTitlePos = Math.max((getWidth() / 2 - percentagePageOffset * titleTravel), minPos);
      canvas.drawText(activeTitle, activeTitlePos, textYPos, mPaint);

      mPaint.setColor(mInactiveTitleColor);

      // Draw left (previous) title
      if (activePageIndex > 0 && mTitleProvider != null) {
         String leftTitle = mTitleProvider.getTitle(activePageIndex - 1);
         bounds = new Rect();
         mPaint.getTextBounds(leftTitle, 0, leftTitle.length(), bounds);
         float leftTitlePos = bounds.width() / 2 - Math.max(bounds.width() - mMaxTitleWidthOnScreen, 0);
         
         if (percentagePageOffset > 0) {
            // The previous title is pushed off the left edge at the same rate as the active title
            // moves.
            leftTitlePos -= percentagePageOffset * titleTravel - 0.5f;
         }
         
         canvas.drawText(leftTitle, leftTitlePos, textYPos, mPaint);
      }

      // The next title needs the pager's page count, so it waits for a pager with an adapter.
      if (mTitleProvider != null && mViewPager != null && mViewPager.getAdapter() != null
            && mViewPager.getAdapter().getCount() - 1 > activePageIndex) {
         String rightTitle = mTitleProvider.getTitle(activePageIndex + 1);
         bounds = new Rect();
         mPaint.getTextBounds(rightTitle, 0, rightTitle.length(), bounds);

         // Draw right (next) title
         // First, calculate the total scrolling area for the whole title string
         int rightTitleMaxWidth = Math.min(bounds.width(), mMaxTitleWidthOnScreen);
         int rightTitleTravel = getWidth() - rightTitleMaxWidth;

         // If we are on the left side of the next page (i.e. percentage offset
         // is < 0.5), we are still traveling on the regular scroll path. Once
         // we hit the side, we have something different.
         float rightTitlePos = getWidth() - bounds.width() / 2 + Math.max(bounds.width() - mMaxTitleWidthOnScreen, 0);
         if (percentagePageOffset > 0) {
            // The next title only starts moving once the active title is held at its left stop, so
            // the two titles do not overlap while the active one is still travelling.
            if (activeTitlePos == minPos) {
               rightTitlePos -= rightTitleTravel * (percentagePageOffset - 0.5f);
            }
         }
         else {
            // With a negative offset the next title moves left along the same travel as the active
            // title, keeping the spacing between them fixed.
            rightTitlePos -= percentagePageOffset * titleTravel;
         }
         canvas.drawText(rightTitle, rightTitlePos, textYPos, mPaint);
      }
   }

   private void drawFadingGradients(Canvas canvas) {
      // Center-to-left fade
      mLeftFadeGradient.setBounds(-10, 0, mEdgeGradientWidth, getHeight() - mSelectorStrokeWidth - mFooterStrokeWidth);
      mLeftFadeGradient.draw(canvas);

      // Center-to-right fade
      mRightFadeGradient.setBounds((getWidth() - mEdgeGradientWidth), 0, getWidth() + 10, getHeight() - mSelectorStrokeWidth - mFooterStrokeWidth);
      mRightFadeGradient.draw(canvas);
   }

   private void drawFooterLine(Canvas canvas) {
      mPaint.setColor(mFooterLineColor);
      mPaint.setShader(null); // clear any shader left on the paint
      mPaint.setStrokeWidth(mFooterStrokeWidth);

      if (mFooterStrokeWidth > 0)
         canvas.drawLine(-1, getHeight() - mFooterStrokeWidth / 2, getWidth() + 1, getHeight() - mFooterStrokeWidth / 2, mPaint);
   }

   private void drawIndicator(Canvas canvas) {
      int bottomMargin = getHeight() - mFooterStrokeWidth;
      mPaint.setColor(mSelectorLineColor);
      mPaint.setStrokeWidth(mSelectorStrokeWidth);
      canvas.drawLine(
            (getWidth() / 2) - (mSelectorLength / 2),
            bottomMargin - mSelectorStrokeWidth / 2 + 2,
            (getWidth() / 2) + (mSelectorLength / 2),
            bottomMargin - mSelectorStrokeWidth / 2 + 2,
            mPaint
         );
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Every touch is consumed so the header keeps receiving the whole gesture.
      mGestureDetector.onTouchEvent(event);
      // Release ViewPager if head drag ended but fake drag still going.
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
         // A drag begun by onScroll has to be ended on release or cancel, or the pager stays in
         // fake-drag mode.
         if (mViewPager.isFakeDragging()) mViewPager.endFakeDrag();
      }
      return true;
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      mActivePageIndex = position;
      mCurrentPageOffsetPercentage = positionOffset;
      invalidate();
      if (mPageChangeListener != null) mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
   }

   @Override
   public void onPageSelected(int position) {
      // While the pager is scrolling, onPageScrolled already keeps the index current, so only an
      // idle selection (such as a programmatic jump) updates it here.
      if (mViewPagerScrollState == ViewPager.SCROLL_STATE_IDLE) {
         mActivePageIndex = position;
         invalidate();
      }
      if (mPageChangeListener != null) mPageChangeListener.onPageSelected(position);
      // The first selection ends the loading state; it never becomes true again.
      if (mLoading) mLoading = false;
   }

   /**
    * Indicates whether the {@link ViewPagerHeaderView} has just been loaded
    * (i.e., if it has just been initialized and no pages have been selected).
    * 
    * @return <code>true</code> if the {@link ViewPagerHeaderView} has just been loaded.
    */
   public boolean isLoading() { return mLoading; }
   
   @Override
   public void onPageScrollStateChanged(int state) {
      mViewPagerScrollState = state;
      if (mPageChangeListener != null) mPageChangeListener.onPageScrollStateChanged(state);
   }

   private class HeaderScrollController extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
         float scrollDistance;
         // The first scroll event only starts the fake drag and moves nothing; later events move
         // the pager by the negated distance, since the detector reports distance opposite to
         // finger motion.
         if (!mViewPager.isFakeDragging()) {
            mViewPager.beginFakeDrag();
            scrollDistance = 0;
         }
         else {
            scrollDistance = distanceX * -1;
         }
         mViewPager.fakeDragBy(scrollDistance);
         return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
         // The tap zones are as wide as the maximum title width at each edge, and a tap never
         // moves past the first or last page.
         if (e.getX() < mMaxTitleWidthOnScreen && mActivePageIndex > 0) {
            // Tap on left side
            mViewPager.setCurrentItem(mActivePageIndex - 1);
         }
         else if (e.getX() > getWidth() - mMaxTitleWidthOnScreen && mActivePageIndex < mViewPager.getAdapter().getCount() - 1) {
            // Tap on right side
            mViewPager.setCurrentItem(mActivePageIndex + 1);
         }
         return true;
      }
   }
}
