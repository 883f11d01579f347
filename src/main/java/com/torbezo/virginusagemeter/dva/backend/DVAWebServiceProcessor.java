package com.torbezo.virginusagemeter.dva.backend;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Posts a JSON request to one of the account API's URLs and hands back the reply body.
 */
public class DVAWebServiceProcessor {

    /**
     * Used for both the connect and the read, so each phase may wait up to 30 s.
     */
    private static final int TIMEOUT_MS = 30000;

    Context mContext;

    public DVAWebServiceProcessor(Context context) {
        mContext = context;
    }

    /**
     * @return the reply body, also for an error status, or null when no reply came; it throws
     *         nothing.
     */
    public String makePostWebServiceCall(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // Statuses of 400 and above are read from the error stream, so error bodies are
            // returned too.
            InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getInputStream() : connection.getErrorStream();
            // The error stream is null when the server sent no body.
            if (in == null) {
                return null;
            }
            // The "\A" delimiter makes the whole stream one token; an empty body gives "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String reply = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return reply;
        } catch (Exception e) {
            // Any failure, such as a bad URL or a timeout, is logged and returned as null.
            Log.e("VirginUsageMeter", "POST to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
