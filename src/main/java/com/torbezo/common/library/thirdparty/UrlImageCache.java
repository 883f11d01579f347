package com.torbezo.common.library.thirdparty;

import android.graphics.drawable.Drawable;

import java.util.Hashtable;

/**
 * This class holds a thread safe singleton instance of a hashtable to store
 * the image url as a key and its associated drawable as the value. Acts as a
 * simple cache so that we don't have to keep download images that haven't
 * change.
 */
public final class UrlImageCache extends Hashtable<String, Drawable> {
	/**
	 * Only the class version is recorded; Drawable values are not Serializable, so serializing a
	 * populated cache is not expected to work.
	 */
	private static final long serialVersionUID = 1L;

	// don't want programs to construct an instance, enforcing it only
	// being a private instance
	private static UrlImageCache mInstance = new UrlImageCache();

	/**
	 * Created eagerly at class load, so every caller shares one table; Hashtable's methods are
	 * synchronized, so single calls are thread safe.
	 */
	public static UrlImageCache getInstance() {
		return mInstance;
	}

	/**
	 * Private so that getInstance is the only way to reach the cache.
	 */
	private UrlImageCache(){}
}
