// Stand-in for Google Play services (not served here): adds and removes watched geofences.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GeofencingApi {

	PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);

	PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent);
}
