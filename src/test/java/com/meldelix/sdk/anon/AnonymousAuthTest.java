/*
 * Checks that an anonymous login made while the server is stopped reports error code 600 to
 * onError and leaves no session stored for social network 24.
 */
package com.meldelix.sdk.anon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.meldelix.sdk.DapiTestCase;
import com.meldelix.sdk.usersession.UserSessionManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AnonymousAuthTest extends DapiTestCase {

    @Test
    public void aLoginThatCannotReachTheServerFailsAndStoresNoSession() throws Exception {
        dapi.stop();
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        new AnonymousAuth(context, "5000001").connect(new AnonymousAuth.AnonymousAuthListener() {
            @Override
            public void onSuccess(String zid) {
                results.add("zid " + zid);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                results.add("error " + errorCode);
            }
        });
        // poll waits up to ten seconds and gives null if neither callback ran, so a hang fails
        // this assert instead of blocking the test.
        assertEquals("error 600", results.poll(10, TimeUnit.SECONDS));
        assertFalse(UserSessionManager.getInstance(context).hasSession(24));
    }
}
