package com.velnelor.express.network.dartgeofencinglib.rest;

import com.velnelor.express.network.dartgeofencinglib.model.GeofencesResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * Defines abstract methods to represent server queries as Java objects and methods.
 */
public interface RestAPI {

    /**
     * Default endpoint, which RestManager.getHost returns while no host has been set. All methods
     * here are asynchronous: they return at once, and the outcome arrives later through the given
     * Callback.
     */
    public static final String API_URL = "http://geofence-api.example";

    /**
     * Produce a query which results in a call to the callback with the details as given by the query to the returned URI.
     * @param cb callback receiving the parsed server response.
     */
    @GET("/geofence.json")
    public void getGeofences(Callback<GeofencesResponse> cb);

    /**
     * Produce a query which results in a call to the callback with the details as given by the query to the returned URI.
     * @param map query parameters to be appended to the uri as url parameters
     * @param cb callback receiving the parsed server response.
     */
    @GET("/{URI}")
    public void getGeofencesFromURI(@Path("URI") String uri, @QueryMap Map<String, String> map, Callback<GeofencesResponse> cb);

    /**
     * Produce a query which results in a call to the callback with the details as given by the query to the returned URI.
     * @param cb callback receiving the parsed server response.
     */
    @GET("/{URI}")
    public void getGeofencesFromURI(@Path("URI") String uri, Callback<GeofencesResponse> cb);

    /**
     * Produce a query which results in a call to the callback with the details as given by the query to the returned URI.
     * @param map form fields sent in the request body
     * @param cb callback receiving the parsed server response.
     */
    @FormUrlEncoded
    @POST("/{URI}")
    public void postGeofencesFromURI(@Path("URI") String uri, @FieldMap Map<String, String> map,  Callback<GeofencesResponse> cb);

}
