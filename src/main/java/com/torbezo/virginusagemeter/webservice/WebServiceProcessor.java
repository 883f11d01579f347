/*
 * Fetches account usage as a string by POSTing form-style fields to the HTTPS endpoint in the
 * api_url string resource. getAccountUsageJSON builds provider, service_number and pin values and
 * hands them to makeWebServiceCall. That method first installs a process-wide default SSL socket
 * factory built from the bundled cacerts resource, then writes the body, records the HTTP status
 * through setStatusCode and reads the reply with convertStreamToString. Any exception on the way
 * yields null instead of a response.
 */
package com.torbezo.virginusagemeter.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.torbezo.virginusagemeter.R;
import com.torbezo.virginusagemeter.webservice.internal.LocalTrustManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class WebServiceProcessor extends BaseWebServiceProcessor {

	public WebServiceProcessor(Context context) {
		mContext = context;
	}
	
	@Override
	protected String getAccountUsageJSON(String serviceNumber, String pin) {
		
		ContentValues values = new ContentValues();
		
		values.put("provider", "PROVIDER_ID");
		values.put("service_number", serviceNumber);
		values.put("pin", pin);
		
		return makeWebServiceCall(mContext.getString(R.string.api_url),
				values);
	}

	/**
	 * Returns the response body, or null on any exception; the status is recorded before the body
	 * is read, so if reading fails after a response arrives the status is already set even though
	 * null is returned.
	 */
	private String makeWebServiceCall(String webServiceUrl, ContentValues values ) {
		try {
			
			// initTrustManager replaces the default socket factory for every HttpsURLConnection
			// opened afterwards in the process, not just this one; the verifier it returns is the
			// current default, so setting it leaves hostname checking as it was.
			HttpsURLConnection.setDefaultHostnameVerifier(initTrustManager());

			URL url = new URL(webServiceUrl);			
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			
			String urlParameters = null;
			// Every value must be a String because each entry is cast; pairs are joined as
			// key=value with & in the order valueSet iterates, for example
			// provider=...&service_number=...&pin=...
			if (values != null) {
				// Build the parameter "name1=value1&name2=value2" etc.
				StringBuilder postDataBuilder = new StringBuilder();
				Set<Map.Entry<String, Object>> valueSet = values.valueSet();

				for (Map.Entry<String, Object> entry : valueSet) {
					postDataBuilder.append(entry.getKey());
					postDataBuilder.append("=");
					postDataBuilder.append((String) entry.getValue());
					postDataBuilder.append("&");
				}

				// The trailing & is removed; an empty ContentValues leaves urlParameters null, so
				// no body is sent.
				if (postDataBuilder.length() > 0) {
					postDataBuilder.delete(postDataBuilder.length() - 1,
							postDataBuilder.length());
					urlParameters = postDataBuilder.toString();
				}
			}

			if (urlParameters != null) {
				// Enabling output makes HttpURLConnection send the request as a POST instead of
				// its default GET.
				urlConnection.setDoOutput(true);				
				DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
				wr.write(urlParameters.getBytes("UTF-8"));
				wr.flush();
				wr.close();
			}
			
			// getResponseCode runs before getInputStream, whose IOException on an error status is
			// then caught and turned into null.
			int statusCode = urlConnection.getResponseCode();
			setStatusCode(statusCode);
			Log.d("UsageMeter", "StatusCode: " + statusCode);
			InputStream in = urlConnection.getInputStream();
			String responseString = convertStreamToString(in);			
			
			return responseString;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Loads R.raw.cacerts through LocalTrustManager, wraps the resulting KeyStore in a
	 * LocalTrustManager and installs an SSLContext built on it as the default factory; any failure
	 * propagates to makeWebServiceCall's catch-all.
	 */
	private HostnameVerifier initTrustManager() throws Exception {
		
		KeyStore trustStore = LocalTrustManager.convertBKSToKeyStore(mContext, R.raw.cacerts, "");
		TrustManager trustManager = new LocalTrustManager(trustStore);

		// Create an SSLContext that uses our TrustManager
		SSLContext context = SSLContext.getInstance("SSL");
		context.init(null, new TrustManager[] { trustManager },
				new SecureRandom());
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
				
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Trust every server - don't check for any certificate
	 */
	private static void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			@Override
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}
		} };

		// Install the all-trusting trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(DO_NOT_VERIFY);
		} catch (Exception e) {
			throw new RuntimeException("Failed to trust all hosts.", e);
		}
	}


}
