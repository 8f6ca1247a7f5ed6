package com.meldelix.sdk.net.request;

import org.apache.http.Header;

/**
 * Interface to be invoked once the request is complete
 * 
 * @param <Response> type of response that will be returned to listener
 */
public interface ResponseListener<Response> {
  /**
   * Callback function that carries out method dispatching when the request completed successfully
   * 
   * @param code Status code
   * @param headers Headers associated with the request
   * @param response Parsed response from the servers
   */
  public void onSuccess(int code, Header[] headers, Response response);

  /**
   * Callback function that carries out method dispatching when the request has failed
   * 
   * @param error Error code
   * @param description Error description
   * @param response Response data
   */
  public void onError(int error, String description, Response response);
}
