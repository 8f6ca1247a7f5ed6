/*
 * Starts anonymous authentication for an app id and, once it yields a zid, creates the shared
 * Track and reports the zid back to ActionScript through the callback id passed in. The call
 * itself returns null at once and the result arrives later through the listener. Until that
 * callback succeeds, install and visit find no Track, because getInstance throws.
 */
package com.meldelix.zdk.mobile.ane.extensions.track;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.sdk.anon.AnonymousAuth;
import com.meldelix.sdk.util.Log;
import com.meldelix.zdk.mobile.ane.Utilities;
import com.meldelix.zdk.mobile.ane.extensions.ZdkANEContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Setup implements FREFunction {
    
    static {
        System.err.println("Setup static");
        System.out.println("Setup static");
    }


    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            // Uses the application context, which the listener captures and later hands to Track.
            final Context androidContext = context.getActivity().getApplicationContext();

            final String cbId = args[0].getAsString();
            final String appId = args[1].getAsString();

            System.out.println("java: new AnonymousAuth(androidContext, appId);");
            final AnonymousAuth anonAuth = new AnonymousAuth(androidContext, appId);
            
            System.out.println("java: pre anonAuth.connect(new AnonymousAuthListener() {");
            // Success and failure answer through the same callback id: success sends {"zid": ...}
            // with code 0 and an empty message, failure sends an empty object with the error code
            // and message.
            anonAuth.connect(new AnonymousAuth.AnonymousAuthListener() {
                @Override
                public void onSuccess(String zid) {
                    System.out.println("java: onSuccess(String zid) {");
                    try {
                        Log.i(ZdkANEContext.TAG, "AnonymousAuth succeeded");

                        // Set up track
                        TrackFunctions.setup(androidContext, "", appId, "", 24);

                        // Invokes the callback passed from AS3 with the supplied zid
                        Utilities.callCallback(context, cbId, new JSONObject("{\"zid\":\"" + zid + "\"}"), 0, "");

                    } catch (JSONException e) {
                        System.out.println("java: try/caught: onSuccess(String zid) - " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    System.out.println("java: onError(int " + errorCode + ", String " + errorMessage + ") {");
                    Log.e("Track", "Failed to init anonymous auth");
                    try {
                        Utilities.callCallback(context, cbId, new JSONObject(), errorCode, errorMessage);
                    } catch (JSONException e) {
                        Log.e(ZdkANEContext.TAG, e.getMessage(), e);
                    }
                }
            });

        } catch (Exception e) {
            // Errors before connect, such as missing arguments or no activity, are only logged, so
            // the ActionScript callback is never invoked in that case.
            Log.e(ZdkANEContext.TAG, e.getMessage(), e);
        }
        return null;
    }
}
