/*
 * Holds an anonymous user's session (snid 24): zid, app id, user id, password, token and token
 * expiry. It can be rebuilt from the JSON string that serialize writes. It builds one DAPIClient
 * on demand, whose session value is the token as a quoted JSON string. UserSessionManager.restore
 * builds this class for key 24.
 */
package com.meldelix.sdk.usersession;

import android.content.Context;

import com.meldelix.sdk.svcs.DAPIClient;
import com.meldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonUserSession extends UserSession {

    private static final String TAG = AnonUserSession.class.getSimpleName();
    /**
     * Created on the first getDAPIClient call and reused on every later call.
     */
    private DAPIClient mDapiClient;
    
    String mPassword;
    String mToken;
    String mTokenExpires;
    
    public AnonUserSession(String zid, String gameId, String userId, String password, String token, String expires) {
        super(zid, gameId, userId);        
        init(password, token, expires); 
    }
    
    
    /**
     * Reads the JSON written by serialize, and every key is required. A missing key makes
     * getString throw, the error is logged, and the fields after it stay unset; mSnId stays 0 if
     * init is never reached.
     */
    AnonUserSession(String serializedObject) {
         
        super(serializedObject);
        
        try {
            JSONObject serialized = new JSONObject(serializedObject);
            mZid = serialized.getString("zid");
            mAppId = serialized.getString("app_id");
            mUserId = serialized.getString("user_id");
            init(serialized.getString("password"),
                 serialized.getString("access_token"),
                 serialized.getString("expires"));
            
            
        }catch (JSONException je) {
            Log.e(TAG, je.getMessage(), je);
        }
       
    }
    
    private void init(String password, String token, String expires) {
        
        mPassword = password;
        mToken = token;
        mTokenExpires = expires;
        
        // Fixed snid for anonymous sessions; it must match case 24 in UserSessionManager.restore.
        mSnId = 24;
    }

    @Override
    DAPIClient getDAPIClient(Context ctx) {
        if (mDapiClient == null) {
            // The base URL comes from the dapi.url system property, falling back to the default
            // when that property is unset.
            mDapiClient = createClient(ctx, System.getProperty("dapi.url", "https://api.service.example/"));
        }
        return mDapiClient;
    }
    
    private DAPIClient createClient(Context ctx, String domain) {
        DAPIClient dapiClient = new DAPIClient(ctx, mAppId, mUserId, Integer.toString(mSnId));
        // JSONObject.quote escapes the token and wraps it in quotes, so the token abc becomes
        // "abc".
        dapiClient.setSession(JSONObject.quote(mToken));
        return dapiClient;
    }

    @Override
    String serialize() {
       
        JSONObject serialized = new JSONObject();
        
        try {
            serialized.put("zid", mZid);
            serialized.put("app_id", mAppId);
            serialized.put("user_id", mUserId);
            serialized.put("password", mPassword);
            serialized.put("access_token", mToken);
            serialized.put("expires", mTokenExpires);
            
        } catch (JSONException je) {     
            Log.e(TAG, je.getMessage(), je);
        }
        
        return serialized.toString();
    }

    /**
     * Changes only these fields; a later serialize and save write the new values.
     */
    public void update(String token, String tokenExpires) {
        mToken = token;
        mTokenExpires = tokenExpires;
    }

}
