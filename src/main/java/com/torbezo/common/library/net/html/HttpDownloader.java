/*
 * Downloads a URL in the background, saving the body to a file in the app's cache directory or
 * reading it into a string. One thread-safe pooled HttpClient, built in the constructor, is shared
 * by every task, so downloads can run at once. Each begin call makes a random UUID, starts an
 * AsyncTask that sends a GET, or a UTF-8 form POST when post values are given, and returns the
 * UUID at once to match against onDownloadFinished. Progress and finish reach the listener on the
 * main thread through AsyncTask. Errors are posted there through a Handler, and a failed task
 * still finishes with null.
 */
package com.torbezo.common.library.net.html;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;

public class HttpDownloader {
	
	private HttpClient mHttpClient;
	
	private Context mContext;
	
	/**
	 * Registers plain sockets on port 80 for http and SSL sockets on port 443 for https. The
	 * ThreadSafeClientConnManager pools connections, so concurrent tasks can share mHttpClient.
	 */
	public HttpDownloader(Context context) {
		BasicHttpParams params = new BasicHttpParams();
	    SchemeRegistry schemeRegistry = new SchemeRegistry(); 
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
	    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
	    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		
	    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
	    mHttpClient = new DefaultHttpClient(cm, params);
	   
		// The client follows redirects itself, so the status checked in the tasks is that of the
		// final response.
		HttpClientParams.setRedirecting(mHttpClient.getParams(), true);
		
		// Kept for the cache directory used by the file task.
		mContext = context;
	}
	
	/**
	 * Tells the listener of an error on the main thread, where its other callbacks run too.
	 */
	private static void postDownloadError(final OnDownloadListener listener, final int statusCode, final String error) {
		// Background tasks call this from their worker thread, so the callback is handed to the
		// main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDownloadError(statusCode, error);
			}
		});
	}

	/**
	 * Starts a GET that saves the body to a file, and the returned UUID string is passed back to
	 * onDownloadFinished. Like any AsyncTask start, this must run on the main thread.
	 */
	public String beginDownloadToFile(String url, OnDownloadListener listener) {
		UUID identifier = UUID.randomUUID();
		DownloadToFileBackgroundTask backgroundTask = new DownloadToFileBackgroundTask(url, identifier.toString(), listener, null);
		
		backgroundTask.execute();
		
		return identifier.toString();
	}
	
	/**
	 * A null postValues list gives a GET; any other list, even an empty one, gives a POST.
	 */
	public String beginDownloadToFile(String url, OnDownloadListener listener, List<BasicNameValuePair> postValues) {
		UUID identifier = UUID.randomUUID();
		DownloadToFileBackgroundTask backgroundTask = new DownloadToFileBackgroundTask(url, identifier.toString(), listener, postValues);
		
		backgroundTask.execute();
		
		return identifier.toString();
	}
	
	/**
	 * Starts a GET whose body is returned as a String through onDownloadFinished.
	 */
	public String beginDownloadToString(String url, OnDownloadListener listener) {
		UUID identifier = UUID.randomUUID();
		DownloadToStringBackgroundTask backgroundTask = new DownloadToStringBackgroundTask(url, identifier.toString(), listener, null);
		
		backgroundTask.execute();
		
		return identifier.toString();
	}
	
	public String beginDownloadToString(String url, OnDownloadListener listener, List<BasicNameValuePair> postValues) {
		UUID identifier = UUID.randomUUID();
		DownloadToStringBackgroundTask backgroundTask = new DownloadToStringBackgroundTask(url, identifier.toString(), listener, postValues);
		
		backgroundTask.execute();
		
		return identifier.toString();
	}
	
	/**
	 * Progress values are Longs (bytes read, content length), and the result File is null when the
	 * download failed.
	 */
	private class DownloadToFileBackgroundTask extends AsyncTask<Void, Long, File> {

		private String mUrl;
		private List<BasicNameValuePair> mPostValues;
		private String mIdentifier;
		private OnDownloadListener mListener;
		
		public DownloadToFileBackgroundTask(String url, String identifier, OnDownloadListener listener, List<BasicNameValuePair> postValues) {
			this.mUrl = url;
			this.mIdentifier = identifier;
			this.mListener = listener;
			this.mPostValues = postValues;
		}
		
		@Override
		protected File doInBackground(Void... params) {		
			HttpResponse response;
			File file = null;
			try {
				// Runs on the AsyncTask worker thread and blocks until the response arrives.
				response = mHttpClient.execute(getHttpRequest());
				Header[] headers = response.getHeaders("Location");
				
				if (headers != null && headers.length != 0){
					String redirectUrl = headers[headers.length-1].getValue();
					mUrl = redirectUrl;	
				}
				
				// Only status 200 counts as success; any other code, even 204, is reported as an
				// error with its reason phrase.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {	
					HttpEntity entity = response.getEntity();
					
					// The random generator is seeded with the current time, and a negative nextInt
					// gives a name such as tmp-1234567.httpdl.
					Random rand = new Random(new Date().getTime());
					file = saveToFile("tmp" + rand.nextInt() + ".httpdl", entity);
				} else {
					// The body of a refused request is read to its end, so its pooled connection
					// is freed for later downloads.
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
					if (mListener != null)
						postDownloadError(mListener, response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				if (mListener != null)
					postDownloadError(mListener, -1, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				
				if (mListener != null)
					postDownloadError(mListener, -1, e.getMessage());
			}
			
			// Stays null on any error, so onPostExecute reports a finish with null after the error
			// callback.
			return file;
		}
		
		/**
		 * Copies the body into the cache directory in chunks of up to 1024 bytes and reports the
		 * running total after each read.
		 */
		private File saveToFile(String fileName, HttpEntity resEntity) throws IOException {
			File file = new File(mContext.getCacheDir(), fileName);
	        
			InputStream openStream = new BufferedInputStream(resEntity.getContent());
			OutputStream outputStream = new FileOutputStream(file);
			
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			
			// Negative when the server sends no length, and the listener receives it as it is.
			long fileLength = resEntity.getContentLength();
			try {
				while ((count = openStream.read(data)) != -1) {
		    		total += count;
		    		
			        // Reported before the chunk is written; for example, a 2500-byte body read in
			        // full chunks reports 1024, 2048 and 2500.
			        publishProgress(total, fileLength);
							
					outputStream.write(data, 0, count);
				}
				
				outputStream.flush();
			} finally {
				// Closed on a failed read or write too, which also releases the connection.
				outputStream.close();
				openStream.close();
			}
				
	        return file;
		}
		
		private HttpUriRequest getHttpRequest() {
			HttpUriRequest request = null;
			// A null list selects GET; otherwise the values are sent as an
			// application/x-www-form-urlencoded body in UTF-8.
			if (mPostValues == null) {
				request = new HttpGet(mUrl); 
			} else {
				request = new HttpPost(mUrl);
				try {
					((HttpPost)request).setEntity(new UrlEncodedFormEntity(mPostValues, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return request;
		}		

		@Override
	    protected void onProgressUpdate(Long... values) {
	    	// Runs on the main thread; values[0] is the bytes read so far and values[1] the
	    	// content length.
	    	mListener.onDownloadProgress(values[0], values[1]);			
		}
	    
		@Override
	    protected void onPostExecute(File resultFile) {		
			// Called on the main thread even after an error, with a null file.
			mListener.onDownloadFinished(mIdentifier, resultFile);
		}
	} 
	
	/**
	 * Follows the same flow as the file task, but the body is collected into a String result.
	 */
	private class DownloadToStringBackgroundTask extends AsyncTask<Void, Long, String> {

		private String mUrl;
		private List<BasicNameValuePair> mPostValues;
		private String mIdentifier;
		private OnDownloadListener mListener;
		
		public DownloadToStringBackgroundTask(String url, String identifier, OnDownloadListener listener, List<BasicNameValuePair> postValues) {
			this.mUrl = url;
			this.mIdentifier = identifier;
			this.mListener = listener;
			this.mPostValues = postValues;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			HttpResponse response; 
			String htmlContent = null;
			
			try {				
				response = mHttpClient.execute(getHttpRequest());
				
		        Header[] headers = response.getHeaders("Location");
				
				if (headers != null && headers.length != 0){
					String redirectUrl = headers[headers.length-1].getValue();
					mUrl = redirectUrl;	
				}
				
				// As in the file task, any status other than 200 is an error and the result stays
				// null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {					
					HttpEntity entity = response.getEntity();		
					htmlContent = readToString(entity);		
				} else {
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
					if (mListener != null)
						postDownloadError(mListener, response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				if (mListener != null)
					postDownloadError(mListener, -1, e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				
				if (mListener != null)
					postDownloadError(mListener, -1, e.getMessage());
			}
			
			return htmlContent;
		}
		
        /**
         * Decodes with the platform default charset rather than any charset the response declares,
         * reading up to 1024 characters at a time.
         */
        private String readToString(HttpEntity resEntity) throws IllegalStateException, IOException {
        	 BufferedReader input = new BufferedReader(new InputStreamReader(resEntity.getContent()));

        	 StringBuilder htmlContent = new StringBuilder();
        	 long currentLength = 0;
        	 char[] buffer = new char[1024];
        	 int count;
        	 long totalLength = resEntity.getContentLength();
        	 try {
        		 while ( (count = input.read(buffer)) != -1 ) {
        			// Progress counts characters, so it can stay below totalLength, which counts
        			// bytes. The text is kept as read, line breaks included.
        			currentLength += count;
        			htmlContent.append(buffer, 0, count);
        			
        			publishProgress(currentLength, totalLength);
        		 }
        	 } finally {
        		 // Closed on a failed read too, which also releases the connection.
        		 input.close();
        	 }
        	 
        	 return htmlContent.toString();

        }
        
        private HttpUriRequest getHttpRequest() {
			HttpUriRequest request = null;
			if (mPostValues == null) {
				request = new HttpGet(mUrl);
			} else {
				request = new HttpPost(mUrl);
				try {
					((HttpPost)request).setEntity(new UrlEncodedFormEntity(mPostValues, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return request;
		}
        
        @Override
	    protected void onProgressUpdate(Long... values) {
	    	// values[0] counts the characters read and values[1] the content length in bytes.
	    	mListener.onDownloadProgress(values[0], values[1]);
		}
	    
		@Override
	    protected void onPostExecute(String resultString) {		
			// Receives null after an error, so the listener gets both onDownloadError and
			// onDownloadFinished.
			mListener.onDownloadFinished(mIdentifier, resultString);
		}
    	
    }
}
