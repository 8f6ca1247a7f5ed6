package com.meldelix.sdk.svcs;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.net.BaseClient;
import com.meldelix.sdk.net.request.ResponseListener;

/**
 * Android Client for DAPI Network Requests
 * @see 	  DAPIRequest
 *
 */
public class DAPIClient extends BaseClient {
  private String mUrl;
  private String mUser;
  private String mSession;
  private String mSnid;
  private String mAppId;
  private String mAppSecret;

  /**
   * Instantiation of DAPIClient using a given context
   * 
   * @param context - Android Context
   * @param appId - Application ID
   * @param user - DAPI Username
   * @param snid - social network identifier
   */
  public DAPIClient(Context context, String appId, String user, String snid) {
    // The base URL can be overridden through the dapi.url system property; otherwise the default
    // host is used.
    this(context, System.getProperty("dapi.url", "https://api.service.example/"), appId, user, snid);
  }

  /**
   * Instantiation of DAPIClient using a given context and non-regular domain
   * 
   * @param context - Android Context
   * @param url - URL of destination domain
   * @param appId - Application ID
   * @param user - DAPI Username
   * @param snid - social network identifier
   */
  public DAPIClient(Context context, String url, String appId, String user, String snid) {
    super(context);

    mUrl = url;
    mAppId = appId;
    mUser = user;
    mSnid = snid;
    // Session and secret start empty; call() treats an empty string the same as an unset value.
    mSession = "";
    mAppSecret = "";
  }

  /**
   * Sends off DAPI Request containing the following variables defined in this function and the previous constructor
   * 
   * @param methodName - uri of the raw DAPI API
   * @param methodArguments - argument to be sent with request, typically can be expressed in a JSON Object
   * @param listener - Java Response listener
   */
  public void call(String methodName, String methodArguments, ResponseListener<DAPIResponse> listener)
      throws Exception {
    DAPIRequest request;

    // Auth is chosen in this order: a user session when both user and session are set, then no
    // signature when there is no app secret, then signing with the app secret.
    if (!TextUtils.isEmpty(mUser) && !TextUtils.isEmpty(mSession)) {
      request = new DAPIRequest(mUrl, methodName, methodArguments, mAppId, mSnid, mSession, mUser, true, listener);
    } else if (TextUtils.isEmpty(mAppSecret)) {
      request = new DAPIRequest(mUrl, methodName, methodArguments, mAppId, mSnid, true, listener);
    } else {
      request = new DAPIRequest(mUrl, methodName, methodArguments, mAppId, mSnid, mAppSecret, true, listener);
    }

    // All three paths build the request with isImmediate set to true.
    addRequestToQueue(request);
  }

  /***
   * Sets the session key applicable for the given user
   * 
   * @param sess - session key for the given user
   */
  public void setSession(String sess) {
    mSession = sess;
  }

}
