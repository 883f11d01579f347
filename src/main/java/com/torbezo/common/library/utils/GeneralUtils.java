package com.torbezo.common.library.utils;

import android.content.Context;
import android.util.TypedValue;

public class GeneralUtils {
  /**
   * Provides a simple wrapper for checking display density and converting dip to px.
   */ 
  public static float convertDPToPX(Context context, float dp) {
    // The result scales with screen density, e.g. 16dp at density 2.0 gives 32.0px; the result is
    // a float and is not rounded.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }
}
