/*
 * Declares one method through which implementers report a rectangle, as a RectF, to focus.
 */
package com.torbezo.common.library.widgets;

import android.graphics.RectF;

public interface IViewPagerFocusedChild {

	RectF getViewRectToFocus();

}
