package com.torbezo.common.library.utils;

public class MathUtils {
  /**
   * Provides a wrapper to assign a default int value if there is an NumberFormatException
   */
  public static int tryParseInt(String value, int defaultVal) {
      try {
          // A null or blank value, or surrounding spaces, all give the default.
          return Integer.parseInt(value);
      } catch (NumberFormatException e) {
          return defaultVal;
      }
  }
  
  /**
   * Provides a wrapper to assign a default long value if there is an NumberFormatException
   */
  public static long tryParseLong(String value, long defaultVal) {
      try {
          return Long.parseLong(value);
      } catch (NumberFormatException e) {
          return defaultVal;
      }
  }
  
  /**
   * Provides a wrapper to assign a default float value if there is an NumberFormatException
   */
  public static float tryParseFloat(String value, float defaultVal) {
      // Unlike the int and long versions, surrounding spaces are accepted; a null value throws
      // NullPointerException, which is not caught.
      try {
          return Float.parseFloat(value);
      } catch (NumberFormatException e) {
          return defaultVal;
      }
  }
  
  /**
   * Provides a wrapper to assign a default double value if there is an NumberFormatException
   */
  public static double tryParseDouble(String value, double defaultVal) {
      try {
          // As with floats, surrounding spaces are accepted, and a null value throws
          // NullPointerException.
          return Double.parseDouble(value);
      } catch (NumberFormatException e) {
          return defaultVal;
      }
  } 
}
