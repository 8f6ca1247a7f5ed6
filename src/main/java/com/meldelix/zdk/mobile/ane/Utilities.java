package com.meldelix.zdk.mobile.ane;

import com.adobe.fre.FREContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    /**
     * Hands a result to the ActionScript callback registered under cbId, as a status event whose code is cbId
     * and whose level is the JSON of data, errorCode and errorMessage.
     */
    public static void callCallback(FREContext context, String cbId, JSONObject data, int errorCode, String errorMessage)
            throws JSONException {
        JSONObject result = new JSONObject();
        result.put("data", data);
        result.put("errorCode", errorCode);
        result.put("errorMessage", errorMessage);
        context.dispatchStatusEventAsync(cbId, result.toString());
    }
}
