package com.meldelix.sdk.net;

import android.content.Context;

import com.meldelix.sdk.net.request.BaseRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Runs the requests handed to it, one after the other, off the caller's thread
 * 
 * @see BaseRequest
 */
public class BaseClient {
  private final HttpClient mHttpClient = HttpClients.createDefault();
  private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  /**
   * Constructs a client
   * 
   * @param context Android context of the application
   */
  public BaseClient(Context context) {
  }

  /**
   * Queues a request; it is executed unless it has been cancelled by then, and its listener is invoked afterwards
   * 
   * @param request request to execute
   */
  public void addRequestToQueue(final BaseRequest<?> request) {
    mExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (!request.isCancelled()) {
          request.execute(mHttpClient);
          request.onPostExecute();
        }
      }
    });
  }
}
