package com.meldelix.sdk.svcs;

import android.text.TextUtils;

import com.meldelix.sdk.net.request.BaseRequest;
import com.meldelix.sdk.net.request.ResponseListener;
import com.meldelix.sdk.util.DAPIEncoder;
import com.meldelix.sdk.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

/**
 * Generic request to be used for calling DAPI endpoints
 * 
 * @see DAPIResponse
 * @see DAPIClient
 */
public class DAPIRequest extends BaseRequest<DAPIResponse> {
  /**
   * Process-wide counter for the "id" param; the first request after the class loads gets "1".
   */
  private static int sCounter = 0;

  /**
   * Enum for DAPI requests associated with how they should be encoded
   */
  private enum DAPIType {
    PRE_ASSEMBLED, BLANK_SIGNATURE, APP_AUTH, USER_AUTH
  }

  private String mMethod = null;
  private String mArgs = null;
  private DAPIType mType;

  /**
   * Constructs a DAPI request with only one authenticator
   * 
   * @param url url of the api
   * @param method uri of the raw DAPI API
   * @param methodArguments argument to be sent with request, typically can be expressed in a JSON Object
   * @param appId application id
   * @param snid social network identifier
   * @param secret developer secret
   * @param isImmediate determines whether or not the request will be processed immediately by the client
   * @param listener parses and delegates the response object
   */
  public DAPIRequest(String url, String method, String methodArguments, String appId, String snid, String secret,
      boolean isImmediate, ResponseListener<DAPIResponse> listener) {
    // null params gives an empty map from the base class, which the DAPI fields below fill.
    super(url, Type.POST, isImmediate, null, listener);
    String id = requestCounter();

    mMethod = method;
    mArgs = methodArguments;

    // Adds generic params
    putGenericParams(method, methodArguments, id, appId, snid);

    // Adds secret to params and sets type
    getParams().put("secret", secret);
    // The type chosen here decides how onPreExecute encodes the body; APP_AUTH signs with the
    // "secret" param.
    mType = DAPIType.APP_AUTH;
  }

  /**
   * Constructs a DAPI request with both authenticators
   * 
   * @param url url of the api
   * @param method uri of the raw DAPI API
   * @param methodArguments argument to be sent with request, typically can be expressed in a JSON Object
   * @param appId application id
   * @param snid social network identifier
   * @param session session generated for a particular user, used assuming that the application has been approved by the user
   * @param user username for the session key
   * @param isImmediate determines whether or not the request will be processed immediately by the client
   * @param listener parses and delegates the response object
   */
  public DAPIRequest(String url, String method, String methodArguments, String appId, String snid, String session,
      String user, boolean isImmediate, ResponseListener<DAPIResponse> listener) {
    super(url, Type.POST, isImmediate, null, listener);
    String id = requestCounter();

    mMethod = method;
    mArgs = methodArguments;

    // Adds generic params
    putGenericParams(method, methodArguments, id, appId, snid);

    // Adds session and user to params and sets type
    getParams().put("session", session);
    getParams().put("user", user);
    // USER_AUTH puts the "session" and "user" params into the payload encoding.
    mType = DAPIType.USER_AUTH;
  }

  /**
   * Constructs a DAPI request with no authenticator
   * 
   * @param url url of the api
   * @param method uri of the raw DAPI API
   * @param methodArguments argument to be sent with request, typically can be expressed in a JSON Object
   * @param appId application id
   * @param snid social network identifier
   * @param isImmediate determines whether or not the request will be processed immediately by the client
   * @param listener parses and delegates the response object
   */
  public DAPIRequest(String url, String method, String methodArguments, String appId, String snid, boolean isImmediate,
      ResponseListener<DAPIResponse> listener) {
    super(url, Type.POST, isImmediate, null, listener);
    String id = requestCounter();

    mMethod = method;
    mArgs = methodArguments;

    // Adds generic params
    putGenericParams(method, methodArguments, id, appId, snid);

    // Sets type
    mType = DAPIType.BLANK_SIGNATURE;
  }


  /**
   * Puts all generic (shared across all constructors) params into the parameter map
   * 
   * @param method uri of the raw DAPI API
   * @param methodArguments argument to be sent with request, typically can be expressed in a JSON Object
   * @param id uniquely identifies a request with its response
   * @param appId application id
   * @param snid social network identifier
   */
  private void putGenericParams(String method, String methodArguments, String id, String appId, String snid) {
    // performEncoding reads these short keys back, so the names here and there must stay in sync.
    getParams().put("a", method);
    getParams().put("al", methodArguments);
    getParams().put("id", id);
    getParams().put("ai", appId);
    getParams().put("sn", snid);
  }

  /**
   * Sets the encoded payload and signature in the request body before it is sent to the server
   * 
   * @param request request to set the body
   */
  @Override
  public void onPreExecute(HttpRequestBase request) {
    if (mType != null) {
      // For PRE_ASSEMBLED, these stay null when "p" or "s" is missing, and assignRequestBody then
      // leaves the body unset.
      String payload = null;
      String sig = null;

      // Allows for custom encoding on the fly based on different request types of DAPI
      switch (mType) {
        // Uses a payload and signature already placed in params instead of encoding them here.
        case PRE_ASSEMBLED:
          payload = getParams().get("p");
          sig = getParams().get("s");
          break;
        case BLANK_SIGNATURE:
          payload = performEncoding(false, true);
          // An empty signature is dropped by encodeBody, so the body carries only "v" and "p".
          sig = "";
          break;
        case APP_AUTH:
          payload = performEncoding(false, true);
          sig = performEncoding(false, false);
          break;
        case USER_AUTH:
          payload = performEncoding(true, true);
          // The user-auth signature uses the five-argument encodeSignature, without session or
          // user.
          sig = performEncoding(true, false);
          break;
        default:
          break;
      }

      assignRequestBody(request, payload, sig);
    }
  }

  /**
   * Callback method used to invoke the listener once the response from the server is received
   * 
   * @see BaseRequest
   */
  @Override
  public void onPostExecute() {
    if (hasListener()) {
      // Errors recorded by execute go to onError with a null response; otherwise the body is read
      // and parsed as JSON.
      if (hasErrors()) {
        getListener().onError(getErrorCode(), getErrorMessage(), null);
      } else {
        String responseString = readResponse();
        DAPIResponse response;
        try {
          // A body that fails to read or does not parse as a JSON object ends in onError with the
          // current error code, which is 0 here, and the exception text.
          response = new DAPIResponse(responseString);
          getListener().onSuccess(getResponse().getStatusLine().getStatusCode(), getResponse().getAllHeaders(),
              response);
        } catch (Exception e) {
          getListener().onError(getErrorCode(), e.toString(), null);
        }
      }
    }
  }

  /**
   * Retrieves the response from the server and returns the JSON in string format, may be null if the response object is null
   * or reading fails, the http response may not be a JSON Object, check for response status codes other than STATUS_OK
   * 
   * @return JSON representation (string) of the server response
   */
  private String readResponse() {
    HttpResponse response = getResponse();

    if (response == null) {
      return null;
    }

    HttpEntity entity = response.getEntity();

    try {
      StringBuilder responseBuilder = new StringBuilder();
      InputStream content = entity.getContent();

      // Decodes with the platform default charset, and each line gets a trailing newline, so "{}"
      // comes back as "{}\n".
      BufferedReader reader = new BufferedReader(new InputStreamReader(content));
      String temp;
      while ((temp = reader.readLine()) != null)
        responseBuilder.append(temp + "\n");

      return responseBuilder.toString();
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Encodes the method, call, and signature for the request
   * 
   * @param isUserAuth determines whether this request is app authenitcated or user authenticated
   * @param isPayload determines whether the string returned is a signature or the payload
   * @return payload or signature depending on value of isPayload
   * @return Returns blank if there was an exception in the encoding of payload or signature
   * @see DAPIEncoder#encodePayload(String, String, String, String, String)
   * @see DAPIEncoder#encodePayload(String, String, String, String, String, String, String)
   * @see DAPIEncoder#encodeSignature(String, String, String, String, String, String)
   * @see DAPIEncoder#encodeSignature(String, String, String, String, String)
   */
  private String performEncoding(boolean isUserAuth, boolean isPayload) {
    // Values are read back from params at send time, so changes made to the map after construction
    // are what get encoded.
    String method = getParams().get("a");
    String argsList = getParams().get("al");
    String id = getParams().get("id");
    String appId = getParams().get("ai");
    String sn = getParams().get("sn");

    try {
      if (isUserAuth) {
        if (isPayload) {
          String session = getParams().get("session");
          String user = getParams().get("user");

          // If session or user is missing, this falls through to the blank result below.
          if (session != null && user != null) {
            return DAPIEncoder.encodePayload(method, argsList, id, appId, sn, session, user);
          }
        } else {
          return DAPIEncoder.encodeSignature(method, argsList, id, appId, sn);
        }
      } else {
        if (isPayload) {
          return DAPIEncoder.encodePayload(method, argsList, id, appId, sn);
        } else {
          String secret = getParams().get("secret");

          if (secret != null) {
            return DAPIEncoder.encodeSignature(method, argsList, id, appId, sn, secret);
          }
        }
      }
    } catch (Exception e) {
      Log.e("DAPIRequest", "Error encoding payload or signature in DAPI request: " + e.toString());
    }

    // Reached after an exception or a missing session, user or secret; callers get "" rather than
    // null.
    Log.i("DAPIRequest", "Performing blank DAPI encoding, isUserAuth: " + isUserAuth + ", isPayload: " + isPayload);

    return "";
  }

  /**
   * Sets the http entity to be an encoded payload and signature
   * 
   * @param request request to set the body
   * @param payload payload of the request
   * @param signature signature of the request
   */
  private void assignRequestBody(HttpRequestBase request, String payload, String signature) {
    // Only PRE_ASSEMBLED can yield null here; empty strings pass and still produce a form body.
    if (payload != null && signature != null) {
      UrlEncodedFormEntity encodedBody = encodeBody(payload, signature);

      if (encodedBody != null) {
        ((HttpEntityEnclosingRequestBase) request).setEntity(encodedBody);
      } else {
        Log.e("DAPIRequest", "Encoded body is null, cannot be assigned to DAPI request");
      }
    } else {
      Log.e("DAPIRequest", "Payload and/or signature is null, cannot be assigned to DAPI request");
    }
  }

  /**
   * Encodes the payload and signature into a UrlEncodedFormEntity
   * 
   * @param payload payload of the request
   * @param signature signature of the request
   * @return null if there is an encoding exception
   * @see UrlEncodedFormEntity
   */
  private UrlEncodedFormEntity encodeBody(String payload, String signature) {
    UrlEncodedFormEntity encodedEntity = null;
    ArrayList<BasicNameValuePair> sendData = new ArrayList<BasicNameValuePair>();
    // Every body starts with version "1.1", followed by "p" and an optional "s".
    sendData.add(new BasicNameValuePair("v", "1.1"));
    sendData.add(new BasicNameValuePair("p", payload));

    if (!TextUtils.isEmpty(signature)) {
      sendData.add(new BasicNameValuePair("s", signature));
    }

    try {
      encodedEntity = new UrlEncodedFormEntity(sendData);
    } catch (UnsupportedEncodingException e) {
      Log.e("DAPIRequest", "Encoding exception: " + e.toString());
    }

    return encodedEntity;
  }


  /**
   * Increments the request counter and returns it as a string
   * 
   * @return the request ID to send to the server as a string representation of the ID assigned to the current request.
   */
  protected static String requestCounter() {
    // Incrementing first makes the first id "1"; after 2147483647 the int wraps to "-2147483648".
    sCounter++;
    return Integer.toString(sCounter);
  }
}
