package com.velnelor.express.network.dartcrowdsourcinglib;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Wraps DefaultHttpClient so every request reports its outcome and timing through
 * DartMain.reportHTTPEvent.
 */
@SuppressWarnings("deprecation")
public class DartHttpClient {

    DefaultHttpClient httpClient;

    public DartHttpClient(HttpParams params)
    {
        httpClient = new DefaultHttpClient(params);
    }

    public DartHttpClient()
    {
        httpClient = new DefaultHttpClient();
    }

    public DartHttpClient(ClientConnectionManager ccm, HttpParams params)
    {
        httpClient = new DefaultHttpClient(ccm,params);
    }

    public HttpResponse profiledExecute(HttpUriRequest request) throws IOException, ClientProtocolException {
        long startTimeInMs = 0;
        try {

            startTimeInMs = System.currentTimeMillis();
            HttpResponse httpResponse = httpClient.execute(request);
            int responseTimeInMs = (int) (System.currentTimeMillis() - startTimeInMs);
            // getContentLength is -1 when the length is unknown, so -1 is reported as the size. A
            // response with no entity, such as one to HEAD or a 204, has the size 0.
            int sizeOfFile = httpResponse.getEntity() == null ? 0 : (int) httpResponse.getEntity().getContentLength();

            DartMain.reportHTTPEvent(true,sizeOfFile,responseTimeInMs,null);

            return httpResponse;

        } catch (IOException ex) {

            String downloadErrors = "Download failed: " + ex.getMessage();
            int responseTimeInMs = (int) (System.currentTimeMillis() - startTimeInMs);
            // Timing runs from just before execute, so a failure is reported with its elapsed
            // time. The exception is then rethrown unchanged.
            DartMain.reportHTTPEvent(false,0,responseTimeInMs,downloadErrors);

            throw ex;
        }
    }

}
