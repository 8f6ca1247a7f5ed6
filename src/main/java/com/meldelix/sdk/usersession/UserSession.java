/*
 * Base for per-network sessions, with shared zid, app id, user id and snid fields. It also
 * declares the serialize and client-factory hooks that UserSessionManager uses to store sessions
 * and hand out clients.
 */
package com.meldelix.sdk.usersession;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.svcs.DAPIClient;
import com.meldelix.sdk.util.Log;

public abstract class UserSession {
    
    private static final String TAG = UserSession.class.getSimpleName();
    protected static String sDapiUrl = "http://api.service.example/";
    protected int mSnId;
        
    public String mZid;
    protected String mAppId;
    protected String mUserId;
    
    /**
     * Leaves every field unset; subclasses parse the string themselves.
     */
    UserSession(String serializedObject) {
        

    }
    
    UserSession(String zid, String appId, String userId) {
        // Empty values are only logged, and they are still stored.
        if (TextUtils.isEmpty(zid) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(userId)) {
            Log.e(TAG, "Some params were empty");
        }
        
        mZid = zid;
        mAppId = appId;
        mUserId = userId;
    }
       
    abstract String serialize();
    abstract DAPIClient getDAPIClient(Context ctx);

}
