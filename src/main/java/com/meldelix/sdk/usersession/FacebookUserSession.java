/*
 * Holds a Facebook-linked session (snid 1) with zid, app id, user id, access token, and the
 * token's expiry as a long. It is rebuilt from the JSON that serialize produces. It builds one
 * cached DAPIClient for the configured base URL, and that client's session is a JSON object
 * carrying the user id, the access token and an oauth flag.
 */
package com.meldelix.sdk.usersession;

import android.content.Context;

import com.meldelix.sdk.svcs.DAPIClient;
import com.meldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUserSession extends UserSession {

    private static final String TAG = FacebookUserSession.class.getSimpleName();
    private DAPIClient mDapiClient;
    
    String mAccessToken;
    long mAccessTokenExpires;
    
    /**
     * Instances can only be built from a serialized string, as restore does. A missing key or a
     * non-numeric expires logs the JSONException and leaves the later fields unset.
     */
    FacebookUserSession(String serializedObject) {
         
        super(serializedObject);
        
        try {
            JSONObject serialized = new JSONObject(serializedObject);
            mZid = serialized.getString("zid");
            mAppId = serialized.getString("app_id");
            mUserId = serialized.getString("user_id");
            init(serialized.getString("access_token"),
                 serialized.getLong("expires"));
            
            
        }catch (JSONException je) {
            Log.e(TAG, je.getMessage(), je);
        }
       
    }
    
    private void init(String accessToken, long expires) {
        
        mAccessToken = accessToken;
        mAccessTokenExpires = expires;
        // Fixed snid; it must match case 1 in UserSessionManager.restore.
        mSnId = 1;
    }

    @Override
    String serialize() {
        JSONObject serialized = new JSONObject();
        
        try {
            serialized.put("zid", mZid);
            serialized.put("app_id", mAppId);
            serialized.put("user_id", mUserId);
            serialized.put("access_token", mAccessToken);
            serialized.put("expires", mAccessTokenExpires);
            
        } catch (JSONException je) {     
            Log.e(TAG, je.getMessage(), je);
        }
        
        return serialized.toString();
    }

    @Override
    DAPIClient getDAPIClient(Context ctx) {
        if (mDapiClient == null) {
            mDapiClient = createClient(ctx, System.getProperty("dapi.url", "https://api.service.example/"));
        }
        return mDapiClient;
    }
    
    private DAPIClient createClient(Context ctx, String domain) {
        DAPIClient dapiClient = new DAPIClient(ctx, domain, mAppId, mZid, Integer.toString(mSnId));
        // With user id 42 and token t, the session is
        // {"user_id":"42","access_token":"t","oauth":true}.
        dapiClient.setSession(String.format("{\"user_id\":\"%s\",\"access_token\":\"%s\",\"oauth\":true}", mUserId, mAccessToken));
        return dapiClient;
    }
}
