package com.torbezo.virginusagemeter.dva.backend;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class builds the {@link JSONObject} base request holding the provider
 * and a context with the service number and credentials.
 */
public class DVAJSONBaseRequest {
    Context mContext;
    JSONObject jsonBaseObject;
    JSONObject contextJSON;
    JSONObject credential;

    /**
     * The three JSON objects are created once per instance and are filled in place. Calling toJSON
     * again overwrites their keys rather than starting fresh.
     */
    public DVAJSONBaseRequest(Context context){
        mContext = context;
        jsonBaseObject = new JSONObject();
        contextJSON = new JSONObject();
        credential = new JSONObject();
    }

    /**
     * @param typeJson
     *      __type    Type of authentication method.
     * @param provider
     *      provider Service provider.
     * @param serviceNumber
     *      Service number.
     * @param pinNumber
     *      PIN number.
     * @return jsonBaseObject
     *      Partial but 'common' JSONObject request to be reused for backend requests.
     */

    public JSONObject toJSON(String typeJson,
                             String provider,
                             String serviceNumber,
                             String pinNumber){
        try {
            jsonBaseObject.put("provider",provider);
            credential.put("__type",typeJson);
            credential.put("service_number",serviceNumber);
            credential.put("pin",pinNumber);
            //Put the credential inside context
            contextJSON.put("service_number",serviceNumber);
            contextJSON.put("credential",credential);
            //Put the context inside the general request
            jsonBaseObject.put("context",contextJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBaseObject;
    }
}
