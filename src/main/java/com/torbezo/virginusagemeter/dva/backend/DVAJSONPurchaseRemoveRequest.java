package com.torbezo.virginusagemeter.dva.backend;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request body for adding or removing a DVA: the base request with the DVA key added to its
 * context.
 */
public class DVAJSONPurchaseRemoveRequest extends DVAJSONBaseRequest{

    public DVAJSONPurchaseRemoveRequest(Context context) {
        super(context);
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
     * @param DVA_KEY
     *      DVA Key
     * @return jsonBaseObject
     *      Base request with the DVA key added to its context.
     */
    public JSONObject toJSON(String typeJson, String provider, String serviceNumber, String pinNumber, String DVA_KEY){
        jsonBaseObject = super.toJSON(typeJson,provider,serviceNumber,pinNumber);
        try {
            contextJSON.put("dva_key",DVA_KEY);
            // This put repeats the nesting the base call already did, because the context object
            // is shared by reference.
            jsonBaseObject.put("context",contextJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBaseObject;
    }
}
