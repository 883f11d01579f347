/*
 * Sends a GET request to a URL in the background and ignores the response, only logging failures
 * under the library tag.
 */
package com.velnelor.express.network.dartgeofencinglib.rest;

import android.os.AsyncTask;
import android.util.Log;

import com.velnelor.express.network.dartgeofencinglib.DartGeofencingLib;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LogOnServer extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... urlPasswords) {

        HttpURLConnection urlConnection = null;
        try {
            // Request the given URL; the response body is not used
            URL url = new URL(urlPasswords[0]);

            urlConnection = (HttpURLConnection)url.openConnection();
            // Asking for the input stream is what actually sends the request.
            urlConnection.getInputStream();

        } catch (MalformedURLException e) {
            Log.e(DartGeofencingLib.TAG, e.toString());
        }
        catch (IOException e) {
            Log.e(DartGeofencingLib.TAG, e.toString());
        }
        finally {
            if (urlConnection!=null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

}
