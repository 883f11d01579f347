/*
 * Fetches account-usage JSON for a service number by mapping each recognised number to a fixed
 * HTTP resource and returning the response body as a string. getAccountUsageJSON chooses the URL,
 * and makeWebServiceCall opens the connection, stores the HTTP status through the inherited
 * setStatusCode and reads the body with the inherited convertStreamToString. An unrecognised
 * number and a failed request both give null.
 */
package com.torbezo.virginusagemeter.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class b2cWebServiceProcessor extends BaseWebServiceProcessor {

    /**
     * Stores the context in the inherited mContext field for the base processor's use.
     */
    public b2cWebServiceProcessor(Context context) {
        mContext = context;
        Log.w("VirginUsageMeter", "This processor is for acmesoft use only");
    }

    /**
     * serviceNumber is compared with equals, so a null number throws NullPointerException before
     * any request is made. A number matching none of the branches returns null without touching
     * the network.
     */
    @Override
    protected String getAccountUsageJSON(String serviceNumber, String pin) {
        ContentValues account = new ContentValues();
        account.put("provider", "Acmesoft_VirginUsageMeter");
        account.put("service_number", serviceNumber);
        account.put("pin", pin);

        if (serviceNumber.equals("0411111111")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111111.JSON");
        else if (serviceNumber.equals("0411111112")) return makeWebServiceCall("http://203.0.113.10/virgin/postpaid2.json");
        else if (serviceNumber.equals("0411111114")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111114.json");
        else if (serviceNumber.equals("0411111115")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111115.json");
        else if (serviceNumber.equals("0411111116")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111116.json");
        else if (serviceNumber.equals("0411111117")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111117.json");
        else if (serviceNumber.equals("0411111118")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111118.json");
        else if (serviceNumber.equals("0411111119")) return makeWebServiceCall("http://203.0.113.10/virgin/0411111119.json");
        return null;
    }

    /**
     * Reading the status code first sends the request, so the status is stored even when
     * getInputStream then throws. HttpURLConnection throws for error statuses such as 404, which
     * leaves a recorded status alongside a null result.
     */
    private String makeWebServiceCall(String url) {
        try {
            URL newURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) newURL.openConnection();
            int statusCode = conn.getResponseCode();
            setStatusCode(statusCode);
            Log.d("VirginMyAccount", "StatusCode: " + statusCode);
            return convertStreamToString(conn.getInputStream());
        }  catch (MalformedURLException mue) {
            mue.printStackTrace();
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every caught exception reaches this line after its stack trace is printed.
        return null;
    }

}
