package com.meldelix.sdk.net;

import android.content.Context;

import com.meldelix.sdk.net.request.BaseRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;

/**
 * Runs the requests handed to it, one after the other, off the caller's thread
 * 
 * @see BaseRequest
 */
public class BaseClient {
  // Each response is read whole as it arrives, so that its connection goes back to the pool even when
  // a request leaves the body of an error response unread
  private final HttpClient mHttpClient = HttpClients.custom().addInterceptorLast(new HttpResponseInterceptor() {
    @Override
    public void process(HttpResponse response, HttpContext context) throws IOException {
      if (response.getEntity() != null) {
        response.setEntity(new BufferedHttpEntity(response.getEntity()));
      }
    }
  }).build();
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
