package com.meldelix.sdk.net.request;

import android.net.Uri;

import com.meldelix.sdk.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Abstract request object to perform requests
 * 
 * @param <Response> type of response returned to request listener on successful request
 */
public abstract class BaseRequest<Response> implements Serializable {
  /**
   * Enum for request types
   */
  public enum Type {
    GET, POST
  }

  /**
   * Enum for request priority
   */
  public enum Priority {
    /**
     * Declared from lowest to highest, so ordinal() rises with priority.
     */
    VeryLow, Low, Normal, High, VeryHigh
  }


  // Members that should/can be overwritten upon extended instantiation
  private boolean mIsImmediate = true;
  private HttpResponse mResponse = null;
  /**
   * Zero means no error; hasErrors and the status check in execute both rely on this.
   */
  private int mErrorCode = 0;
  private Priority mPriority = Priority.Normal;
  private boolean mIsCancelled = false;
  private ResponseListener<Response> mListener;
  private Type mRequestType = null;

  // BaseRequest settings that may be used in extended requests
  private Map<String, String> mHeaders = new HashMap<String, String>();
  private String mUrl;
  private String mErrorMessage;
  private Map<String, String> mParams = new HashMap<String, String>();

  // Android Request settings to be used in extended requests
  private byte[] mHttpEntityBytes = null;
  private boolean mIsWifiOnly = false;
  /**
   * Stays -1 until the queue assigns an id through setTrackingId.
   */
  private long mTrackingId = -1;

  // Long Pointer to the Native Request
  protected long mRequestPointer = 0;

  /**************************************** BaseRequest extended class utility methods ****************************************/

  /**
   * Sets the request issue in the current request, if any.
   * 
   * @param code error code at the time of failure
   * @param message error message at the time of failure
   */
  public void setError(int code, String message) {
    mErrorCode = code;
    mErrorMessage = message;
  }

  /********************************************* To Invoke From Android ****************************************************/

  /**
   * Constructs a request
   * 
   * @param url url of the request
   * @param requestType type of request
   * @param isImmediate invokes a request immediately if set to true
   * @param params parameters of the request, an empty map is used if null
   * @param listener listener to be invoked once the request is complete
   */
  public BaseRequest(String url, Type requestType, boolean isImmediate, Map<String, String> params,
      ResponseListener<Response> listener) {
    mUrl = url;
    mRequestType = requestType;
    mIsImmediate = isImmediate;
    mListener = listener;

    // A null argument keeps the empty map from the field initializer, so getParams never returns
    // null. A map that is passed in is kept as is, not copied, so later changes by the caller show
    // up in this request.
    if (params != null) {
      mParams = params;
    }
  }

  /**
   * Retrieves the parameters for the request
   * 
   * @return parameters for the request
   */
  public Map<String, String> getParams() {
    return mParams;
  }

  /**
   * Sets the id of the object storing the request, used by the queue
   * 
   * @param id id to be stored in the request by the queue
   */
  public void setTrackingId(long id) {
    mTrackingId = id;
  }

  /**
   * Retrieves the tracking id of the request assigned by the queue
   * 
   * @return tracking id of the request assigned by the queue
   */
  public long getTrackingId() {
    return mTrackingId;
  }

  /**
   * Determines whether or not the request should only be done on wifi
   * 
   * @return True if the request should only be done on wifi
   */
  public boolean isWifiOnly() {
    return mIsWifiOnly;
  }

  /**
   * Determines whether or not the request has been cancelled
   * 
   * @return True if the request has been cancelled
   */
  public boolean isCancelled() {
    return mIsCancelled;
  }

  /**
   * Retrieves the priority of the request
   * 
   * @return priority of the request
   */
  public Priority getPriority() {
    return mPriority;
  }

  /************************************* Android Http Client related ************************************************/

  /**
   * Retrieves the http response obtained from the request
   * 
   * @return http response of the request
   */
  protected HttpResponse getResponse() {
    return mResponse;
  }

  /************************************ Android related **************************************************/

  /**
   * Determines whether or not the request had an error
   * 
   * @return True if there was an error with this request
   */
  protected boolean hasErrors() {
    return mErrorCode != 0;
  }

  /**
   * Retrieves the error code of the request, zero means there was no error
   * 
   * @return error code of the request, zero means there was no error
   */
  protected int getErrorCode() {
    return mErrorCode;
  }

  /**
   * Retrieves the error message of the request
   * 
   * @return error message of the request
   */
  protected String getErrorMessage() {
    return mErrorMessage;
  }

  /**
   * Retrieves the listener associated with the request
   * 
   * @return listener associated with the request
   */
  public ResponseListener<Response> getListener() {
    return mListener;
  }

  /**
   * Sets the listener that the request will invoke upon success or failure of terminating the request
   * 
   * @param listener listener that will be invoked when the request is complete
   */
  public void setListener(ResponseListener<Response> listener) {
    mListener = listener;
  }

  /**
   * Determines whether or not the request has a listener
   * 
   * @return True if the request has a response listener associated with it
   */
  protected boolean hasListener() {
    return mListener != null;
  }

  /***************************************** Utility methods that can be overriden by extended requests *************************************/

  /**
   * A callback method that can be overriden to modify the request before it is executed.
   * 
   * @param request Request that will be used to call the server
   */
  public void onPreExecute(HttpRequestBase request) {};

  /**
   * A callback method that should be overriden in order to process the response.
   */
  public abstract void onPostExecute();

  /********************************** Base request Execution Methods **************************************************/

  /**
   * Executes the request with the given client
   * 
   * @param client HttpClient to execute the request
   */
  public void execute(HttpClient client) {
    // Stays null when the URL is null, the type is neither GET nor POST, or building the URI
    // throws; that path ends in error 600 below.
    HttpRequestBase request = null;

    if (mUrl != null) {
      try {
        if (mRequestType == Type.GET) {
          if (mParams != null) {
            Uri base = Uri.parse(mUrl);
            Uri.Builder builder = base.buildUpon();
            Set<String> keys = mParams.keySet();
            for (String key : keys) {
              if (key != null && mParams.get(key) != null) {
                builder.appendQueryParameter(key, mParams.get(key));
              }
            }

            try {
              request = new HttpGet(builder.build().toString());
            } catch (UnsupportedOperationException e) {
              Log.e("BaseRequest", "Operation unsupported in constructing GET: " + e.getMessage());
            }
          } else {
            request = new HttpGet(mUrl);
          }
        } else if (mRequestType == Type.POST) {
          // POST params are not added here; the body comes from mHttpEntityBytes or from
          // onPreExecute in a subclass.
          request = new HttpPost(mUrl);
        }
      } catch (IllegalArgumentException e1) {
        Log.e("BaseRequest", e1.getMessage());
      }
    } else {
      Log.e("BaseRequest", "Interface URL is invalid, request is null");
    }

    // A null client or an unbuilt request is recorded as error 600 without contacting the server.
    if (client != null && request != null) {
      // Adds headers to the request
      Set<String> keys = mHeaders.keySet();
      for (String key : keys) {
        if (key != null && mHeaders.get(key) != null) {
          request.addHeader(key, mHeaders.get(key));
        }
      }

      // Adds post parameters to the request
      if (mRequestType == Type.POST) {
        // The cast holds because a POST request is always an HttpPost here. This body is set
        // before onPreExecute, so an entity set there replaces it.
        if (mHttpEntityBytes != null) {
          ((HttpEntityEnclosingRequestBase) request).setEntity(new ByteArrayEntity(mHttpEntityBytes));
        }
      }

      // Allows custom derived classes to set specific parameters of the request
      onPreExecute(request);

      try {
        mResponse = client.execute(request);

        // Checks the status code for errors
        if (mResponse != null) {
          // Only 2xx statuses count as success: 200 through 299 pass, and anything below 200 or
          // from 300 up records an error.
          if (!(mResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_OK && mResponse.getStatusLine().getStatusCode() < HttpStatus.SC_MULTIPLE_CHOICES)) {
            // An error code already set, for example by a subclass in onPreExecute, is not
            // replaced by the HTTP status.
            if (mErrorCode == 0) {
              int statusCode = mResponse.getStatusLine().getStatusCode();
              setError(statusCode, mResponse.getStatusLine().toString());
              Log.e("BaseRequest", mResponse.getStatusLine().toString());
            }
          }
        }
      } catch (ClientProtocolException e) {
        // 600 is above the standard HTTP status range, so it separates transport and setup
        // failures from server statuses.
        setError(600, e.getMessage());
        Log.e("BaseRequest", e.getMessage());
      } catch (IOException e) {
        setError(600, e.getMessage());
        Log.e("BaseRequest", e.getMessage());
      }
    } else {
      String errorMsg = "Client and/or request object invalid";
      setError(600, errorMsg);
      Log.e("BaseRequest", errorMsg);
    }
  }

  /**
   * Cancels the request and notifies the listener, if any
   */
  public void cancel() {
    // The listener gets onError with the current error code, which is 0 if nothing failed, and a
    // null response.
    mIsCancelled = true;
    if (mListener != null) {
      mListener.onError(mErrorCode, mErrorMessage, null);
    }
  }

  /**
   * Retrieves whether or not the request will be immediately processed
   * 
   * @return True if the request will be immediately processed
   */
  public boolean isImmediate() {
    return mIsImmediate;
  }
}
