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
        StringBuilder mLegacyPayload = new StringBuilder();     
        
        mLegacyPayload.append("{");
        
        mLegacyPayload.append("\"a\":\"");
        mLegacyPayload.append(so);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"al\":");
        mLegacyPayload.append(JSONObject.quote(al));
        mLegacyPayload.append(",");
            
        mLegacyPayload.append("\"id\":\"");
        mLegacyPayload.append(id);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"ai\":\"");
        mLegacyPayload.append(ai);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"sn\":\"");
        mLegacyPayload.append(sn);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"us\":");
        mLegacyPayload.append(JSONObject.quote(us));
        mLegacyPayload.append(",");                
        
        mLegacyPayload.append("\"u\":\"");
        mLegacyPayload.append(u);
        mLegacyPayload.append("\"");
        
        mLegacyPayload.append("}");
        
        return mLegacyPayload.toString();
        
    }
    
    public static String  encodePayload(String so, String al, String id, String ai, String sn) throws Exception { 
        
        StringBuilder mLegacyPayload = new StringBuilder();
        
        mLegacyPayload.append("{");
        
        mLegacyPayload.append("\"a\":\"");
        mLegacyPayload.append(so);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"al\":");
        mLegacyPayload.append(JSONObject.quote(al));
        mLegacyPayload.append(",");
            
        mLegacyPayload.append("\"id\":\"");
        mLegacyPayload.append(id);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"ai\":\"");
        mLegacyPayload.append(ai);
        mLegacyPayload.append("\",");
            
        mLegacyPayload.append("\"sn\":\"");
        mLegacyPayload.append(sn);
        mLegacyPayload.append("\"");
        
        mLegacyPayload.append("}");
        
        return mLegacyPayload.toString();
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
        StringBuilder mSignatureHash = new StringBuilder();
        
        mSignatureHash.append(so).append(":");
        mSignatureHash.append(al).append(":");
        mSignatureHash.append(id).append(":");
        mSignatureHash.append(ai).append(":");
        mSignatureHash.append(sn).append(":");
        if(!TextUtils.isEmpty(player_secret)){
            mSignatureHash.append(player_secret).append(":");            
        }
        mSignatureHash.append("1.1");
        
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            
            e.printStackTrace();
            return null;
        }
        md.update(mSignatureHash.toString().getBytes());
        byte[] sha1hash = md.digest();
        
        StringBuffer shaDigest = new StringBuffer();
        for (int i=0; i < sha1hash.length; i++) {
            String h = Integer.toHexString(0xFF & sha1hash[i]);
            if (h.length() < 2) shaDigest.append("0");
            shaDigest.append(h);            
        }
            
        return shaDigest.toString();
    }
    
    public static String  encodeSignature(String so, String al, String id, String ai, String sn) throws Exception {
       return encodeSignature(so, al, id, ai, sn, null);
    }
    
    private DAPIEncoder() {}
}
