/*
 * Receives progress, finish (a file or string, by request identifier) and error callbacks from
 * HttpDownloader.
 */
package com.torbezo.common.library.net.html;

public interface OnDownloadListener {

	public void onDownloadProgress(Long current, Long total);
	public void onDownloadFinished(String identifier, Object object);
	public void onDownloadError(int statusCode, String error);
}
