package com.meldelix.sdk.svcs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * A response from the server parsed in JSON format
 * 
 * @see DAPIRequest
 * @see DAPIClient
 */
public class DAPIResponse {
  /**
   * JSON representation of the server's response
   */
  private JSONObject mResponse;

  /**
   * Constructor for the DAPIResponse object, determined for internal use only
   * 
   * @param response JSON representation of the server's response
   */
  DAPIResponse(String response) throws JSONException {
    // Throws JSONException when the text is not a JSON object, so an instance always holds a
    // parsed object.
    mResponse = new JSONObject(response);
  }

  /**
   * Fetches the JSON representation of the server's response
   * 
   * @return response from the server
   */
  public JSONObject getResponse() {
    return mResponse;
  }

  /**
   * Determines whether or it is a success response by the server's standard API response
   * 
   * @return True if the "result" field is "success", false otherwise.
   */
  public boolean isSuccess() {
    // A missing "result" counts as failure, and only the exact value "success" returns true.
    String status = mResponse.optString("result", "failure");

    if ("success".equals(status)) {
      return true;
    }

    return false;
  }

  /**
   * Retrieves the data array from the server response, requires that the response has the field "data"
   * 
   * @return A JSONArray Object containing the server response
   * @throws JSONException JSONException if the field "data" does not exist
   */
  public JSONArray getDataJSONArray() throws JSONException {
    // Use this or getDataJSONObject to match the shape of "data"; the wrong one throws
    // JSONException.
    return mResponse.getJSONArray("data");
  }

  /**
   * Retrieves the data object from the server response, requires that the response has the field "data"
   * 
   * @return A JSONObject containing the server response
   * @throws JSONException JSONException if the field "data" does not exist
   */
  public JSONObject getDataJSONObject() throws JSONException {
    return mResponse.getJSONObject("data");
  }

  /**
   * String version of the DAPIResponse
   * 
   * @return String representation of the DAPIResponse
   */
  @Override
  public String toString() {
    return mResponse.toString();
  }
}
