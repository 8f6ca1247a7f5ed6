package com.meldelix.sdk.svcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.meldelix.sdk.net.request.ResponseListener;
import com.meldelix.sdk.usersession.UserSessionManager;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends visit and install events through the DAPIClient shared by the session stored for the given
 * snid.
 */
public class Track {

    private final static String TAG = Track.class.getSimpleName();

    private String mZid;
    private String mGameId;
    private String mClientId;
    private int mSnid;
    private DAPIClient mDAPIClient;


    private static SharedPreferences _preferences;

    public Track(Context ctx, String gameId, int snid) {
       
        UserSessionManager usmInstance = UserSessionManager.getInstance(ctx);
        mDAPIClient = usmInstance.getSharedDapiClient(snid);
        // Without a session for snid, mZid stays null and the private overloads send "-1" as the
        // zid.
        if(mDAPIClient != null) {
            mZid = usmInstance.getSession(snid).mZid;
        }
        
        init(ctx, snid, gameId);
    }
    
    
    private void init(Context ctx, int snid, String gameId) {

        initSharedPreferences(ctx);
        mGameId = gameId;        
        mSnid = snid;
        mClientId = "3";
    }

   

    /**
     * All Track instances share one SharedPreferences. Only the first caller's context opens it;
     * later contexts are ignored.
     */
    private static synchronized void initSharedPreferences(Context context) {
      if (_preferences == null) {
          _preferences = context.getSharedPreferences("com.meldelix.sdk.svcs.Track",  Context.MODE_PRIVATE);
      }
    }

      /**
     * visit is intended to track current and on-going visits.
     *
     * Parses optionalArgs as a JSON object and passes it to visit(String, JSONObject).
     */
    public void visit(String zid, String optionalArgs) throws JSONException {
        JSONObject al = new JSONObject(optionalArgs);
        visit(zid, al);
    }

    private void visit(String optionalArgs) throws JSONException {
        JSONObject al = new JSONObject(optionalArgs);
        visit(mZid != null ? mZid : "-1", al);
    }

  /**
   *
   * calls DAPIClient with service Track and method logVisit.
   *
   * @param zid the user's zid
   * @param optArgs optional arguments; zid, gameId, clientId and snid are added to them
   */
  public void visit(String zid, JSONObject optArgs) {
    if (optArgs == null) {
        optArgs = new JSONObject();
    }
    
    try {
        // These puts change the caller's object in place and replace any same-named keys the
        // caller set.
        optArgs.put("zid", zid);
    }catch (JSONException je) {
        je.printStackTrace();
    }

    try {
        optArgs.put("gameId", mGameId);
        optArgs.put("clientId", mClientId); 
        optArgs.put("snid", mSnid);
    }catch (JSONException je) {
        je.printStackTrace();
    }

    try {
        // A successful response is ignored. An error is only logged at verbose level and is not
        // retried.
        mDAPIClient.call("track.logVisit", optArgs.toString(), new ResponseListener<DAPIResponse>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                
            }

            @Override
            public void onError(int errorCode, String errorMessage, DAPIResponse data) {
                Log.v(TAG, "error at " + new java.util.Date() + ": errorCode=" + errorCode + ", errorMessage: \"" + errorMessage + "\", data=\"" + data + "\"");
            }
        });
    } catch (Exception e1) {
        e1.printStackTrace();
    }
  }

  /**
   * Parses optionalArgs as a JSON object and sends an install for the stored zid, or "-1" if none.
   */
    private void install(String channel, String optionalArgs) throws JSONException {
        install(mZid != null ? mZid : "-1", channel, optionalArgs);
    }

    public void install(String zid, String channel, String optionalArgs) throws JSONException {
        JSONObject al = new JSONObject(optionalArgs);
        install(zid, channel, al);
    }

  /**
   * install intended to track game installs.
   *
   * calls logInstall until one call has succeeded.
   *
   * @param channel - a constant that can be used to identify the game distribution.
   * @param zid - the user's zid
   * @param optArgs - an optional JSONObject
   */  

  public void install(String zid, String channel, JSONObject optArgs) {
        // The install is sent only while the "logInstall.success" key is absent. The key is
        // written only on success, so a failed call is sent again on the next install() call.
        // Calls made before the first response arrives each send a request.
        if (!_preferences.contains("logInstall.success")) {
            if (optArgs == null) {
                optArgs = new JSONObject();
            }

            try {
                optArgs.put("zid", zid);
                optArgs.put("channel", channel);
            }catch (JSONException je) {
                je.printStackTrace();
            }

            try {
                optArgs.put("gameId", mGameId);
                optArgs.put("clientId", mClientId); 
                optArgs.put("snid", mSnid);
            }catch (JSONException je) {
                je.printStackTrace();
            }

            try {
                mDAPIClient.call("track.logInstall", optArgs.toString(), new ResponseListener<DAPIResponse>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, DAPIResponse response) {
                        // Only the presence of this key is checked, never its value. commit()
                        // writes synchronously on the callback thread.
                        _preferences.edit().putBoolean("logInstall.success", true).commit();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, DAPIResponse data) {
                        Log.v(TAG, "error at " + new java.util.Date() + ": errorCode=" + errorCode + ", errorMessage: \"" + errorMessage + "\", data=\"" + data + "\"");
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            } 
        } 
    }
}
