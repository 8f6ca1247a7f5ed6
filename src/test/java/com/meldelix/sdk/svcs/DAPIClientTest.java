/*
 * Drives DAPIClient and DAPIRequest against the local DAPI server started by DapiTestCase. The
 * first test queues four requests of three kinds and checks which of them arrive and with what
 * payload and signature. The second test points a client at a path on which 404 is expected, and
 * checks that each such error reaches onError.
 */
package com.meldelix.sdk.svcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.meldelix.dapi.DAPIServer;
import com.meldelix.sdk.DapiTestCase;
import com.meldelix.sdk.net.request.ResponseListener;
import com.meldelix.sdk.util.DAPIEncoder;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;

public class DAPIClientTest extends DapiTestCase {
    private static final String APP = "311916518";
    private static final String ARGS = "{\"page\":\"lobby\"}";

    @Test
    public void eachKindOfRequestPostsItsPayloadAndSignature() throws Exception {
        // Pins the signature for one fixed input, so any change to how encodeSignature combines
        // its arguments fails here.
        assertEquals("77373a977af52117260ec7da1edbb7228854f85b",
                DAPIEncoder.encodeSignature("track.logVisit", ARGS, "7", APP, "24", "s3cret"));

        // A client with a user and a session set; the expected payload of its call includes
        // session-1 and user-1.
        DAPIClient user = new DAPIClient(context, APP, "user-1", "24");
        user.setSession("session-1");
        user.call("track.logVisit", ARGS, null);
        DAPIClient anonymous = new DAPIClient(context, APP, null, "24");
        // Cancelled before it is queued, so it is expected never to reach the server; every call
        // checked below must be track.logVisit.
        DAPIRequest cancelled = new DAPIRequest(dapi.getUrl(), "track.cancelled", ARGS, APP, "24", true, null);
        cancelled.cancel();
        anonymous.addRequestToQueue(cancelled);
        anonymous.call("track.logVisit", ARGS, null);
        // The only anonymous request given the secret s3cret, so it is the only anonymous one
        // expected to be signed.
        anonymous.addRequestToQueue(new DAPIRequest(dapi.getUrl(), "track.logVisit", ARGS, APP, "24", "s3cret", true, null));

        // Four requests are queued but only three are expected to arrive, because the cancelled
        // one is skipped.
        List<DAPIServer.Call> calls = dapi.awaitCalls(3, 10000);
        assertEquals(3, calls.size());
        for (DAPIServer.Call call : calls) {
            assertEquals("track.logVisit", call.method);
            // The id differs for each request, so the expected payload and signature are rebuilt
            // from the id the server received.
            String id = new JSONObject(call.payload).getString("id");
            if ("user-1".equals(call.user)) {
                assertEquals(DAPIEncoder.encodePayload(call.method, ARGS, id, APP, "24", "session-1", "user-1"), call.payload);
                assertEquals(DAPIEncoder.encodeSignature(call.method, ARGS, id, APP, "24"), call.signature);
            } else {
                assertEquals(DAPIEncoder.encodePayload(call.method, ARGS, id, APP, "24"), call.payload);
                if (call.signature != null) {
                    assertEquals(DAPIEncoder.encodeSignature(call.method, ARGS, id, APP, "24", "s3cret"), call.signature);
                }
            }
        }
        // Two signed calls: the user call, signed without a secret, and the anonymous request
        // given s3cret; the anonymous call made through call() carries no signature.
        assertEquals(2, calls.stream().filter(call -> call.signature != null).count());
    }

    @Test
    public void httpErrorStatusesReachTheListenersOnError() throws Exception {
        final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
        DAPIClient client = new DAPIClient(context, dapi.getUrl() + "missing", APP, null, "24");
        // more errors than the connections a route may hold: none may keep its connection
        for (int i = 0; i < 3; i++) {
            client.call("track.logVisit", ARGS, new ResponseListener<DAPIResponse>() {
                @Override
                public void onSuccess(int code, Header[] headers, DAPIResponse response) {
                    // Negated so that a success can never be mistaken for the expected 404 in the
                    // queue.
                    statuses.add(-code);
                }

                @Override
                public void onError(int error, String description, DAPIResponse response) {
                    // An HTTP error status comes with no parsed response.
                    assertNull(response);
                    statuses.add(error);
                }
            });
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(Integer.valueOf(404), statuses.poll(10, TimeUnit.SECONDS));
        }
    }
}
