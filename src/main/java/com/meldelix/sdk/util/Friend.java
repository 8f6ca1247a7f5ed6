/*
 * Holds a friend's zid, network user id, name and extra parameters, and renders them as a JSON
 * object string.
 */
package com.meldelix.sdk.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend {
  public String mZid;
  public String mSNUID;
  public String mName;
  public JSONObject mParams;

  @Override
  public String toString() {
      // Empty or null strings and a null mParams are left out, so a blank Friend gives {}. A
      // JSONException yields null instead.
      String result;
      JSONObject friend = new JSONObject();
      try {
          if(!TextUtils.isEmpty(mZid)) {
              friend.put("zid", mZid);
          }
          if(!TextUtils.isEmpty(mSNUID)) {
              friend.put("snUid", mSNUID);
          }
          if(!TextUtils.isEmpty(mName)) {
              friend.put("name", mName);
          }
          if(mParams != null) {
              friend.put("params", mParams);
          }

          result = friend.toString();
      }
      catch(JSONException e) {
          Log.e("Friend", e.getMessage(), e);
          result = null;
      }

    return result;
  }
}
