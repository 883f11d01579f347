package com.torbezo.common.library.utils;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
  /**
   * Populates the ContentValue if the JSONObject has a key for the string
   */
  public static void intToContentValuesIfExist(ContentValues values,
      JSONObject json, String JSONKey, String fieldName) {
    try {
      // isNull is true both for a missing key and for an explicit JSON null, so neither one writes
      // to values.
      if( !json.isNull(JSONKey)){
        values.put(fieldName,
            json.getInt(JSONKey));
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }

  /**
   * Populates the ContentValue if the JSONObject has a key for the string
   */
  public static void stringToContentValuesIfExist(ContentValues values,
      JSONObject json, String JSONKey, String fieldName) {
    try {
      // getString returns a non-string value in its text form, e.g. 5 becomes "5".
      if( !json.isNull(JSONKey)){
        values.put(fieldName,
            json.getString(JSONKey));
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }
  
  /**
   * Populates the ContentValue if the JSONObject has a key for the string
   */
  public static void longToContentValuesIfExist(ContentValues values,
      JSONObject json, String JSONKey, String fieldName) {
    try {
      if( !json.isNull(JSONKey)){
        values.put(fieldName,
            json.getLong(JSONKey));
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }
  

  /**
   * Populates the ContentValue if the JSONObject has a key for the string
   */
  public static void doubleToContentValuesIfExist(ContentValues values,
      JSONObject json, String JSONKey, String fieldName) {
    try {
      if( !json.isNull(JSONKey)){
        values.put(fieldName,
            json.getDouble(JSONKey));
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }
  
  /**
   * Populates the ContentValue if the JSONObject has a key for the string
   */
  public static void booleanToContentValuesIfExist(ContentValues values,
      JSONObject json, String JSONKey, String fieldName) {
    try {
      // getBoolean also accepts the strings "true" and "false", ignoring case.
      if( !json.isNull(JSONKey)){
        values.put(fieldName,
            json.getBoolean(JSONKey));
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
  }
  
  
  /**
   * Gets the value for the JSONKey or returns the defaultValue if key not found
   */
  public static int getIntWithDefault(JSONObject json, String JSONKey, int defaultValue) {
    // The default is returned when the key is missing, the value is JSON null or the value fails
    // to convert.
    int value = defaultValue;
    try {
      if( !json.isNull(JSONKey)){
        // A numeric string such as "12" is converted; a value like 12.7 is truncated to 12.
        value = json.getInt(JSONKey);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
    return value;
  }
  
  /**
   * Gets the value for the JSONKey or returns the defaultValue if key not found
   */
  public static String getStringWithDefault(JSONObject json, String JSONKey, String defaultValue) {
    String value = defaultValue;
    try {
      if( !json.isNull(JSONKey)){
        value = json.getString(JSONKey);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
    return value;
  }
  
  /**
   * Gets the value for the JSONKey or returns the defaultValue if key not found
   */
  public static long getLongWithDefault(JSONObject json, String JSONKey, long defaultValue) {
    long value = defaultValue;
    try {
      if( !json.isNull(JSONKey)){
        value = json.getLong(JSONKey);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
    return value;
  }
  
  /**
   * Gets the value for the JSONKey or returns the defaultValue if key not found
   */
  public static double getDoubleWithDefault(JSONObject json, String JSONKey, double defaultValue) {
    double value = defaultValue;
    try {
      if( !json.isNull(JSONKey)){
        value = json.getDouble(JSONKey);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
    return value;
  }
  
  /**
   * Gets the value for the JSONKey or returns the defaultValue if key not found
   */
  public static boolean getBooleanWithDefault(JSONObject json, String JSONKey, boolean defaultValue) {
    boolean value = defaultValue;
    try {
      if( !json.isNull(JSONKey)){
        value = json.getBoolean(JSONKey);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
    return value;
  }
  
  
}
