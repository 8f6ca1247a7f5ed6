/*
 * Builds the strings used to authenticate DAPI calls. One is a compact JSON payload whose keys a,
 * al, id, ai, sn, and optionally us and u, hold the given values. The other is a SHA1 hex
 * signature over the colon-joined values plus a trailing 1.1. Both are static helpers, and the
 * class cannot be instantiated.
 */
package com.meldelix.sdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class DAPIEncoder {
    private static final String TAG = DAPIEncoder.class.getSimpleName();

    /**
     * Encode json authentication parameters needed for DAPI access
     * 
     * @param so
     * @param al
     * @param id
     * @param ai
     * @param sn
     * @param us
     * @param u
     * @throws Exception
     */
    public static String  encodePayload(String so, String al, String id, String ai, String sn, String us, String u) throws Exception {
        // Only al and us go through JSONObject.quote, so they are escaped and may hold JSON text.
        // The values so, id, ai, sn and u are placed between literal quotes as given.
        StringBuilder legacyPayload = new StringBuilder();     
        
        legacyPayload.append("{");
        
        legacyPayload.append("\"a\":\"");
        legacyPayload.append(so);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"al\":");
        legacyPayload.append(JSONObject.quote(al));
        legacyPayload.append(",");
            
        legacyPayload.append("\"id\":\"");
        legacyPayload.append(id);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"ai\":\"");
        legacyPayload.append(ai);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"sn\":\"");
        legacyPayload.append(sn);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"us\":");
        legacyPayload.append(JSONObject.quote(us));
        legacyPayload.append(",");                
        
        legacyPayload.append("\"u\":\"");
        legacyPayload.append(u);
        legacyPayload.append("\"");
        
        legacyPayload.append("}");
        
        return legacyPayload.toString();
        
    }
    
    /**
     * Same layout without us and u. For so=track.logVisit, al={}, id=7, ai=9, sn=1 the result is
     * {"a":"track.logVisit","al":"{}","id":"7","ai":"9","sn":"1"}.
     */
    public static String  encodePayload(String so, String al, String id, String ai, String sn) throws Exception { 
        
        StringBuilder legacyPayload = new StringBuilder();
        
        legacyPayload.append("{");
        
        legacyPayload.append("\"a\":\"");
        legacyPayload.append(so);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"al\":");
        legacyPayload.append(JSONObject.quote(al));
        legacyPayload.append(",");
            
        legacyPayload.append("\"id\":\"");
        legacyPayload.append(id);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"ai\":\"");
        legacyPayload.append(ai);
        legacyPayload.append("\",");
            
        legacyPayload.append("\"sn\":\"");
        legacyPayload.append(sn);
        legacyPayload.append("\"");
        
        legacyPayload.append("}");
        
        return legacyPayload.toString();
    }
    
    /**
     * Encode signature portion of authentication parameters needed for DAPI access
     * 
     * @param so
     * @param al
     * @param id
     * @param ai
     * @param sn
     * @param player_secret
     * @return the hex SHA1 digest, or null if SHA1 is unavailable
     * @throws Exception
     */
    public static String  encodeSignature(String so, String al, String id, String ai, String sn, String player_secret) throws Exception {
        StringBuilder signatureHash = new StringBuilder();
        
        signatureHash.append(so).append(":");
        signatureHash.append(al).append(":");
        signatureHash.append(id).append(":");
        signatureHash.append(ai).append(":");
        signatureHash.append(sn).append(":");
        // A null or empty secret is left out together with its colon, so both give the same
        // signature. With no secret and the values a, b, c, d, e, the hashed text is
        // a:b:c:d:e:1.1.
        if(!TextUtils.isEmpty(player_secret)){
            signatureHash.append(player_secret).append(":");            
        }
        signatureHash.append("1.1");
        
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            
            e.printStackTrace();
            // Callers get null instead of a signature when SHA1 is unavailable.
            return null;
        }
        // getBytes uses the platform default charset, so non-ASCII values are hashed according to
        // that charset.
        md.update(signatureHash.toString().getBytes());
        byte[] sha1hash = md.digest();
        
        StringBuffer shaDigest = new StringBuffer();
        for (int i=0; i < sha1hash.length; i++) {
            // Masking with 0xFF maps a negative byte into the range 0 to 255, and single hex
            // digits are padded with a zero. So byte 10 gives 0a, and the 20-byte digest gives 40
            // hex characters.
            String h = Integer.toHexString(0xFF & sha1hash[i]);
            if (h.length() < 2) shaDigest.append("0");
            shaDigest.append(h);            
        }
            
        return shaDigest.toString();
    }
    
    public static String  encodeSignature(String so, String al, String id, String ai, String sn) throws Exception {
       // Gives the same signature as passing a null secret.
       return encodeSignature(so, al, id, ai, sn, null);
    }
    
    private DAPIEncoder() {}
}
