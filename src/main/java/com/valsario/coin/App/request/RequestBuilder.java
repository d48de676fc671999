/*
 * Creates an empty request envelope and also hands back its busi_data object, so callers fill data
 * that is already nested in the request.
 */
package com.valsario.coin.App.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the engine's request envelope {"busi_type":..,"busi_id":..,"busi_data":{..}}.
 */
public class RequestBuilder {

    /**
     * Returns {request, busi_data}: the caller fills busi_data and sends request.toString().
     */
    public static JSONObject[] build(int busiId, int busiType) throws JSONException {
        JSONObject data = new JSONObject();
        // busi_data is attached before it is filled; the request holds that same object, so later
        // puts on data appear in request.toString().
        JSONObject request = new JSONObject();
        request.put("busi_type", busiType);
        request.put("busi_id", busiId);
        request.put("busi_data", data);
        return new JSONObject[]{request, data};
    }
}
