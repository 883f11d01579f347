package com.velnelor.express.network.dartgeofencinglib.rest;

import com.velnelor.express.network.dartgeofencinglib.model.GeofencesResponse;
import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * class RestManager is designed to simplify queries to the server given a URL.
 */
public class RestManager {
    public static final String TAG = "DartGeofencingLib-rest";
    private static RestManager mInstance = null;
    private static String host = null;
    private static String uri = null;
    /**
     * Must be set before any request completes, because both callback paths call it without a null
     * check.
     */
    public IfPostProc mLibListener;

    public static String getHost() {
        // A null host means no custom host has been set; the default endpoint is then used.
        return host == null ? RestAPI.API_URL : host;
    }
    public static void setHost(String host) {
        RestManager.host = host;
        // The adapter is built with the host, so the next getInstance builds one for the new host.
        mInstance = null;
    }
    public static String getUri() {
        return uri;
    }
    /**
     * No rebuild is needed, because the uri is read on each request rather than built into the
     * adapter.
     */
    public static void setUri(String uri) {
        RestManager.uri = uri;
    }

    /**
     * Returns the shared instance, creating it on first use.
     * @return instance of the class
     */
    public static RestManager getInstance()  {
        // setHost clears this, so the next call builds a fresh instance whose mLibListener is null
        // and must be assigned again.
        if (mInstance == null)
            mInstance = new RestManager();

        return mInstance;
    }

    public interface IfPostProc {
        public void populateResponseAndStart(GeofencesResponse response, boolean includeTestGeofences);
    }

    RestAdapter adapter;

    public RestManager() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Both connect and read wait up to 60 seconds before the request fails.
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);

        // The host is read only here, so a change of host takes effect only on a newly built
        // instance.
        adapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).
                setEndpoint(getHost()).
                setClient(new OkClient(okHttpClient)).build();
    }

    /**
     * Post Geofences from URI to server
     * @param includeTestGeofences  flag for expected test geofence values
     */

    public void postGeofencesFromUri(Map<String, String> params, boolean includeTestGeofences) {
        RestAPI restApi = adapter.create(RestAPI.class);
        Callback<GeofencesResponse> cb = getCallbackInstance(includeTestGeofences);
        restApi.postGeofencesFromURI(getUri(), params,cb);
    }

    /**
     * Retrieve Geofences from URI with parameters
     * @param includeTestGeofences  flag for expected test geofence values
     */

    public void getGeofencesFromUri(Map<String, String> params, boolean includeTestGeofences) {
        RestAPI restApi = adapter.create(RestAPI.class);
        Callback<GeofencesResponse> cb = getCallbackInstance(includeTestGeofences);
        restApi.getGeofencesFromURI(getUri(), params,cb);
    }

    /**
     * Retrieve Geofences from URI
     * @param includeTestGeofences  flag for expected test geofence values
     */

    public void getGeofencesFromUri(boolean includeTestGeofences) {
        RestAPI restApi = adapter.create(RestAPI.class);
        Callback<GeofencesResponse> cb = getCallbackInstance(includeTestGeofences);
        restApi.getGeofencesFromURI(getUri(),cb);
    }

    /**
     * Retrieve Geofences from default URI
     * @param includeTestGeofences  flag for expected test geofence values
     */

    public void getGeofences(boolean includeTestGeofences) {
        RestAPI restApi = adapter.create(RestAPI.class);
        Callback<GeofencesResponse> cb = getCallbackInstance(includeTestGeofences);
        restApi.getGeofences(cb);
    }

    /**
     * Success and failure both report to the same listener with the caller's flag. A failure
     * passes a null response, so the listener must treat null as the error signal.
     */
    private Callback<GeofencesResponse> getCallbackInstance(final boolean include) {
        Callback<GeofencesResponse> cb = new Callback<GeofencesResponse>() {
            @Override
            public void success(GeofencesResponse geofencesResponse, Response response) {
                mLibListener.populateResponseAndStart(geofencesResponse, include);
            }

            @Override
            public void failure(RetrofitError error) {
                mLibListener.populateResponseAndStart(null, include);
            }
        };
        return cb;
    }
}
