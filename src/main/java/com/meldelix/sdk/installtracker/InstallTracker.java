/*
 * Reports app events to a remote service through DAPIClient: a first-launch registration, a
 * download confirmation carrying device details, ad clicks, and an FTUE completion. getInstance
 * builds one instance whose constructor fills the static fields with the application context, a
 * private preferences file, the client and two shared listeners, and the public methods rely on
 * these being set. Each report builds a JSON object around a device id and posts it as a string.
 * Success callbacks write preference flags that appLaunch and ftueComplete check, so a flagged
 * event stops being sent once the server answers true, and a stored FTUE payload is resent at
 * construction if its flag is missing.
 */
package com.meldelix.sdk.installtracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meldelix.sdk.net.request.ResponseListener;
import com.meldelix.sdk.svcs.DAPIClient;
import com.meldelix.sdk.svcs.DAPIResponse;
import com.meldelix.sdk.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of static instance of Context for use by dapi
 * and preferences.
 */
public class InstallTracker
{

    private static final String TAG = InstallTracker.class.getSimpleName();
    /**
     * Static and set only by the constructor, which getInstance runs once, so every call shares
     * the same context, preferences and client.
     */
    private static Context           sContext;
    private static SharedPreferences sPreferences;
    private static DAPIClient        sDAPIClient;
    /**
     * Shared by every first-launch request; the FTUE and download-confirm calls create their own
     * listeners instead.
     */
    private static ResponseListener<DAPIResponse> sFirstLaunchListener;
    private static ResponseListener<DAPIResponse> sAdClickListener;

    
    // Singleton
    private static InstallTracker singleton = null;
    
    
    /**
     * Get a singleton of InstallTracker
     * @param context -- The context to register
     * @return A singleton InstallTracker object
     */
    public static InstallTracker getInstance(Context context) {
        // The context passed on the first call decides the instance; later context arguments are
        // ignored.
        if ( singleton == null ) {
            singleton = new InstallTracker(context);
        }
        return singleton;
    }
        

    /**
     * Both flags are written only after a successful server reply, so calling this on every launch
     * keeps resending a report until it is confirmed.
     */
    public void appLaunch(String sourceGameId){

        // if no entry for "app_first_fire" then we have to register
        if(!sPreferences.contains("app_first_fire")) {
            firstLaunch(sourceGameId);
        }

        // if no entry for "__casper__ad_network__confirm_download__" then we should confirm download
        if(!sPreferences.contains("__casper__ad_network__confirm_download__")) {
            adNetworkConfirmDownload(sourceGameId);
        }
    }
    
    /**
     * Passes null for the attribution fields; JSONObject.put with a null value removes the key, so
     * those fields are left out of the payload.
     */
    public void adClicked(String sourceGameId, String targetGameId,
            String targetGame) {
        reportAdClick(sourceGameId, targetGameId, targetGame, null, null, null, null);
    }
    
    public void adClicked(String sourceGameId, String targetGameId,
            String targetGame, String source, String affiliate, String creative, String campaign) {
        reportAdClick(sourceGameId, targetGameId, targetGame, source, affiliate, creative, campaign);
    }

    /**
     * Steps run in order: flag check, argument check, storing the arguments, then building and
     * sending the payload. The early returns for an already-sent event or a missing device id
     * leave the method without any network call.
     */
    public void ftueComplete(final String sourceGameId, final String snid, final String snuid) {
        JSONObject al = new JSONObject();
        try {
            if(sPreferences.getBoolean("ftue_complete", false)){
                Log.w(TAG, "FTUE Complete already sent, no need to send this event again");
                return;
            }

            if(TextUtils.isEmpty(snid) || TextUtils.isEmpty(snuid)){
                // Caught by the Throwable handler below and logged; the payload is still empty at
                // that point, so the length check skips the call.
                throw new Exception("FTUE Complete requires a snid and snuid");
            }

            // Saved before the request so the constructor can resend it after a failed or lost
            // call; each call overwrites the previous values.
            storeFTUEValues(sourceGameId, snid, snuid);

            // Same value as the last argument given to the DAPIClient constructor.
            al.put("snId", "24");

            // ANDROID_ID is preferred; when it is empty the salted MAC hash stands in, and with
            // neither the event is dropped.
            String deviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(TextUtils.isEmpty(deviceId)){
                deviceId = getSaltedMac();
            }
            if(TextUtils.isEmpty(deviceId)){
                Log.e(TAG, "No valid device unique identifier found!");
                return;
            } else {
                al.put("snuId", deviceId);
                al.put("zDID", deviceId);
            }

            al.put("sourceGameId", sourceGameId);
            al.put("clientId", "3");
            al.put("userAction", "FTUEComplete");
            al.put("gameNetworkId", snid);
            al.put("gameNetworkUserId", snuid);
        }catch(Throwable t){
            Log.e(TAG, "Error reporting FTUE Complete", t);
        }


        // An empty object means the argument check or an early failure left nothing to send.
        if(al != null && al.length() > 0){
            try{
                sDAPIClient.call("casper.publish", al.toString(), new ResponseListener<DAPIResponse>(){

                    public void onSuccess(int statusCode, Header[] headers,
                        DAPIResponse content) {
                        Log.i(TAG, "response: " + content.getResponse().toString());
                        if(content.isSuccess()){
                            try {
                                // Only a true first element in the reply's data array sets the
                                // ftue_complete flag; a failure to read it is treated as a failed
                                // report.
                                onFTUECompleteSuccess(content.getDataJSONArray());
                            } catch (Throwable e) {
                                Log.e(TAG, "Error on successful FTUE Complete could not get data element", e);
                                onFTUECompleteFailed();
                            }
                        } else {
                            onFTUECompleteFailed();
                        }
                    }

                    public void onError(int statusCode, String response,
                        DAPIResponse content) {
                        onFTUECompleteFailed();                        
                    }});
            } catch(Throwable t){
                Log.e(TAG, "Error calling dapi", t);
            }
        }

    }


    private InstallTracker(Context context) {
        // Holding the application context rather than the argument keeps the static field from
        // retaining a short-lived caller such as an activity.
        sContext = context.getApplicationContext();
        sPreferences = sContext.getSharedPreferences("OSSTrack_Prefs", Context.MODE_PRIVATE);
        sDAPIClient = new DAPIClient(context, "311916518", null, "24");
        sFirstLaunchListener = new ResponseListener<DAPIResponse>() {

            public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
                Log.i(TAG, "response: " + content.getResponse().toString());
                if(content.isSuccess()){
                    try {
                        onRegistrationSuccess(content.getDataJSONArray());
                    } catch (Throwable e) {
                        Log.e(TAG, "Error on successful registration could not get data element", e);
                        onRegistrationFailed();
                    } 
                } else {
                    onRegistrationFailed();
                }
            }

            public void onError(int statusCode, String response, DAPIResponse content) {
                onRegistrationFailed();                        
            }};
        sAdClickListener = new ResponseListener<DAPIResponse>() {
            
            public void onSuccess(int statusCode, Header[] headers, DAPIResponse content) {
                if(content.isSuccess()){
                    try {
                        onAdClickSuccess(content.getDataJSONArray());
                    } catch (Throwable e) {
                        Log.e(TAG, "Error on successful registration could not get data element", e);
                        onAdClickFailed();
                    } 
                } else {
                    onAdClickFailed();
                }
            }

            public void onError(int statusCode, String response, DAPIResponse content) {
                // Ad click replies never write a flag, so every click is reported.
                onAdClickFailed();                        
            }};
            // attempt to re-submit FTUE Complete if it's been stored
            if(sPreferences.contains("ftue_data")
               && !sPreferences.contains("ftue_complete")){
                // Must come after the client is created, because ftueComplete uses sDAPIClient and
                // sContext; it runs only when getInstance first builds the instance.
                resubmitFTUEComplete();
               }
    }

    /**
     * Builds the AppFireFirstTime payload; any exception nulls the object so nothing is sent,
     * while a missing device id returns before sending.
     */
    private void firstLaunch(String sourceGameId) {
        JSONObject al = new JSONObject();

        try{
            
            al.put("snId", "24");

            String deviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = getSaltedMac();
            }

            if(TextUtils.isEmpty(deviceId)) {
                Log.e(TAG, "No valid device unique identifier found!");
                return;
            } else {
                al.put("snuId", deviceId);
                al.put("zDID", deviceId);
            }

            al.put("sourceGameId", sourceGameId);
            al.put("clientId", "3");
            al.put("userAction", "AppFireFirstTime");

        } catch (Throwable e) {
            al = null;
            Log.e(TAG, "Unable to create first launch registration!", e);
        }

        if(al != null) {
            try{
                sDAPIClient.call("casper.publish", al.toString(), sFirstLaunchListener);
            } catch(Throwable t){
                Log.e(TAG, "Error calling dapi", t);
            }
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, so a 20-byte SHA1 digest gives 40 characters;
     * a negative byte such as -1 formats as "ff" because Formatter treats a Byte as unsigned for
     * %x.
     */
    private static String byteArray2Hex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }

    private void resubmitFTUEComplete(){
        // An empty string default means a missing entry skips the resend.
        String ftueData = sPreferences.getString("ftue_data", "");
        if(!TextUtils.isEmpty(ftueData)){
            try {
                JSONObject ftue = new JSONObject(ftueData);
                // A stored object missing any of the three keys throws JSONException, which is
                // logged and nothing is resent.
                ftueComplete(ftue.getString("gameid"), ftue.getString("snid"), ftue.getString("snuid"));
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing stored FTUE details", e);
            }
        }
    }

    private void storeFTUEValues(final String sourceGameId, final String snid, final String snuid){
        JSONObject storedValues = new JSONObject();
        try{
            storedValues.put("gameid", sourceGameId);
            storedValues.put("snid", snid);
            storedValues.put("snuid", snuid);
            // commit writes synchronously, so the values are on disk before the request is made.
            sPreferences.edit().putString("ftue_data", storedValues.toString()).commit();
        }catch(Throwable t){
            Log.e(TAG, "Error storing FTUE Values", t);
        }
    }

    private void onFTUECompleteFailed(){
        Log.e(TAG, "Failed to report FTUE Complete");
    }

    private void onFTUECompleteSuccess(final JSONArray data){
        try{
            // Throws JSONException for an empty array or a non-boolean first element, which is
            // logged and leaves the flag unset; a null array fails in the caller and counts as a
            // failed report.
            if(data.getBoolean(0)){
                sPreferences.edit().putBoolean("ftue_complete", true).commit();
            }
        }catch(JSONException e){
            Log.e(TAG, "Error verifying FTUE Completed successfully", e);
        }
    }
    
    /**
     * Gathers carrier name and IMEI when the telephony service allows it, requires a device id,
     * and sends the confirmation; the confirm flag is set only on a successful reply, so errors
     * are retried on the next appLaunch.
     */
    private void adNetworkConfirmDownload(final String sourceGameId) {

        String mobileCarrier = null;
        String imei = null;
        try{
            // Any failure here only logs; carrier and IMEI stay null and put drops them from the
            // payload.
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null){
                mobileCarrier = tm.getNetworkOperatorName();
                imei = tm.getDeviceId();
            }
        }catch(Throwable t){
            Log.w(TAG, "Error getting the mobile carrier and device id", t);
        }
        String deviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = getSaltedMac();
        }

        if(TextUtils.isEmpty(deviceId)) {
            Log.e(TAG, "No valid device unique identifier found!");
            return;
        }

        JSONObject al = new JSONObject();

        try{
            String bundleId = sContext.getApplicationInfo().packageName;
            // Sent as the decimal string of the installed package's versionCode.
            String appVersion = String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getApplicationInfo().packageName, 0).versionCode);

            al.put("sourceGameId", sourceGameId);
            al.put("clientId", "3");
            al.put("bundleId", bundleId);
            al.put("appVersion", appVersion);
            al.put("deviceName", Build.MODEL);
            al.put("deviceVersion", Build.VERSION.RELEASE);
            al.put("mobileCarrier", mobileCarrier);
            al.put("deviceId", deviceId);
            al.put("imei", imei);
            // Lowercase hex SHA1 of the chosen device id, 40 characters long.
            al.put("odin1", getSHA1(deviceId));
            // Raw WiFi MAC, unlike the salted hash; a null result is left out of the payload.
            al.put("macId", getMacAddress());

            Log.i(TAG, "casper.adNetworkConfirmDownload: " + al.toString());
            
            try{
                sDAPIClient.call("casper.adNetworkConfirmDownload", al.toString(), new ResponseListener<DAPIResponse>(){

                    public void onSuccess(int statusCode, Header[] headers,
                        DAPIResponse content) {
                        if(content.isSuccess()){
                            sPreferences.edit().putBoolean("__casper__ad_network__confirm_download__", true).commit();
                            Log.i(TAG, "adNetworkConfirmDownload response: " + content.getResponse().toString());
                        } else {
                            Log.e(TAG, "adNetworkConfirmDownload received bad response: " + content.toString());
                        }
                    }

                    public void onError(int statusCode, String response,
                        DAPIResponse content) {
                        Log.e(TAG, "adNetworkConfirmDownload error: " + response);
                    }
                });
                
            } catch (Exception e) {
                Log.e(TAG, "DAPI call failed: " + e.toString());
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception put values in JSONObject on executing 'adNetworkConfirmDownload': " + e.toString());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "name not found when executing 'adNetworkConfirmDownload': " + e.toString());
        }
    }

    /**
     * Shared builder for both adClicked overloads; building errors null the object so nothing is
     * sent, and a missing device id returns early.
     */
    private void reportAdClick(String sourceGameId, String targetGameId,
            String targetGame, String source, String affiliate, String creative, String campaign) {
        JSONObject al = new JSONObject();

        try{
            
            al.put("snId", "24");

            String deviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = getSaltedMac();
            }

            if(TextUtils.isEmpty(deviceId)) {
                Log.e(TAG, "No valid device unique identifier found!");
                return;
            } else {
                al.put("snuId", deviceId);
                al.put("zDID", deviceId);
            }

            al.put("sourceGameId", sourceGameId);
            al.put("clientId", "3");
            al.put("userAction", "AdClick");
            al.put("targetGameId", targetGameId);
            al.put("targetGame", targetGame);
            al.put("source", source);
            al.put("affiliate", affiliate);
            al.put("creative", creative);
            al.put("campaign", campaign);

        } catch (Throwable e) {
            al = null;
            Log.e(TAG, "Unable to create ad click registration!", e);
        }

        if(al != null) {
            try{
                sDAPIClient.call("casper.publish", al.toString(), sAdClickListener);
            } catch(Throwable t){
                Log.e(TAG, "Error calling dapi", t);
            }
        }
    }

    /**
     * Stores nothing, so app_first_fire stays unset and the next appLaunch registers again.
     */
    private void onRegistrationFailed() {
    }

    /**
     * The flag is written only when the first element is true; an empty or null array leaves it
     * unset.
     */
    private void onRegistrationSuccess(final JSONArray data) {
        try {
            if(data != null && data.length() > 0){
                boolean isSuccess = data.getBoolean(0);
                if(isSuccess) {
                    sPreferences.edit().putBoolean("app_first_fire", true).commit();
                }
            }
        } catch(Throwable t) {
            Log.e(TAG, "Error saving preference for first launch registration on successful completion! Re-registration will continue to occur!", t);
        }
    }

    private void onAdClickFailed() {
    }

    private void onAdClickSuccess(final JSONArray data) {
        try {
            // Reads the first element without acting on it; no preference is written for ad
            // clicks.
            if(data != null && data.length() > 0){
                data.getBoolean(0);
            }
        } catch(Throwable t) {
            Log.e(TAG, "Error saving preference for first launch registration on successful completion! Re-registration will continue to occur!");
        }
    }

    /**
     * Compute a hash of a string.
     * 
     * @param string the String to hash
     * @return the hashed string
     */
    private String getSHA1(String string)
    {
        // Null for null or empty input, which makes the JSON key disappear when the result is
        // passed to put.
        if(TextUtils.isEmpty(string)){
            return null;
        }

        MessageDigest digest = null;

        try
        {
            // If the algorithm is unavailable the error is logged and digest stays null, giving a
            // null result below.
            digest = MessageDigest.getInstance("SHA1");
        }
        catch (NoSuchAlgorithmException e)
        {
            Log.e(TAG, "Error instantiating SHA1", e);
        }

        if (digest != null)
        {
            // getBytes uses the platform default charset.
            digest.update(string.getBytes());

            byte[] sha1hash = digest.digest();
            return byteArray2Hex(sha1hash);
        }else{
            return null;
        }

    }

    /**
     * Get the salted WiFi MAC address hash
     * 
     * @return the SHA1 hash of the salted wifi MAC address, or null if there is none
     */
    private String getSaltedMac(){
        String wifiAdd = getMacAddress();
        // Appends the fixed suffix to the MAC before hashing, so the result is 40 hex characters
        // that differ from a plain hash of the MAC; no MAC gives null.
        return TextUtils.isEmpty(wifiAdd) ? null : getSHA1(wifiAdd + "a685664e2d0552c906d6ed0da38bc246cb16c036");
    }

    private String getMacAddress(){
        String macAdd = null;
        // Returns null when the WiFi service, its connection info or the call itself is
        // unavailable, logging any thrown error.
        try{
            WifiManager wifiMan = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            if(wifiMan != null){
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                if(wifiInf != null){
                    macAdd = wifiInf.getMacAddress();
                }
            }
        }catch(Throwable t){
            Log.w(TAG, "Error getting wifi mac address", t);
        }
        return macAdd;
    }

}
