/*
 * Keeps one UserSession per snid in memory. Each is also stored in the sessions_pref
 * SharedPreferences file as its serialize output, keyed by the snid as a decimal string. The
 * single instance restores all stored sessions when it is first created. Later getSession and
 * getSharedDapiClient calls, such as those in Track's constructor, therefore see sessions from
 * earlier runs.
 */
package com.meldelix.sdk.usersession;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.meldelix.sdk.svcs.DAPIClient;
import com.meldelix.sdk.util.Log;

import java.util.Map;

/**
 * Class to save and restore user sessions per snid
 *
 */
public class UserSessionManager {

    private static final String TAG = UserSessionManager.class.getSimpleName();  
    
    /**
     * Created once by getInstance, and holds the Context from that first call.
     */
    private static UserSessionManager sUserSessionManager;
    
    private final Context mContext;
    private final SparseArray<UserSession> mSessions;
    
    /**
     * Private constructor; restores the saved sessions
     * 
     * @param ctx
     */
    private UserSessionManager(Context ctx) {
        mContext = ctx;
        mSessions = new SparseArray<UserSession>();       
        restore();
    }
    
    /**
     * Get instance of UserSessionManager
     * 
     * @param ctx
     * @return the shared instance
     */
    public static synchronized UserSessionManager getInstance(Context ctx) {
        if (sUserSessionManager == null) {
            sUserSessionManager = new UserSessionManager(ctx);            
        }
        return sUserSessionManager;
    }
    
    public boolean addSession(int snid, UserSession config) {
        // The session is written to disk before the in-memory put. It is kept in memory even when
        // the commit fails, and the commit result is what the caller gets back.
        boolean stored =save(snid, config);
        mSessions.put(snid, config);
        return stored;
    }
    
    public UserSession getSession(int snid) {
        return mSessions.get(snid);
    }
    
    public boolean hasSession(int snid) {
        return mSessions.get(snid) != null;
    }
    
    public DAPIClient getSharedDapiClient(int zSnid) {
                
        UserSession session = mSessions.get(zSnid);
        
        // Returns null when no session exists for the snid; Track's constructor checks for this.
        return session == null ? null : session.getDAPIClient(mContext);
    }
    
    /**
     * Save UserSession config to disk
     * 
     * @param snid
     * @param config
     * @return true if the session was written to disk
     */
    private boolean save(int snid, UserSession config) {
        SharedPreferences pref = mContext.getSharedPreferences("sessions_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A second save for the same snid replaces the stored string.
        editor.putString(Integer.toString(snid), config.serialize());
        return editor.commit();
    }
    
    private void restore() {
        
        UserSession userSession;
        
        SharedPreferences pref = mContext.getSharedPreferences("sessions_pref", Context.MODE_PRIVATE);
        Map<String, ?> prefMap = pref.getAll();
        
        for (String key : prefMap.keySet()) {
            userSession = null;
            // Keys must be decimal integers and values must be strings, as save writes them. A
            // non-numeric key makes parseInt throw, and the exception passes out of the
            // constructor and getInstance.
            switch (Integer.parseInt(key)) {
                
                case 24:
                    userSession = new AnonUserSession((String) prefMap.get(key));
                    break;
                case 1:                    
                    userSession = new FacebookUserSession((String) prefMap.get(key));                    
                    break;
                // Unknown snids are logged and skipped, so they stay on disk but never reach
                // mSessions.
                default:
                    Log.e(TAG, "Couldn't restore session from disk for snid: " + key);
                    break;
            }
            
            if (userSession != null) {
                mSessions.put(Integer.parseInt(key), userSession);
            }
        }
    }    
}
