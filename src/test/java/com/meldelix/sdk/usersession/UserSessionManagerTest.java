/*
 * Saves an anonymous and a Facebook session, then drops the UserSessionManager singleton so that
 * the next getInstance builds a new manager from what was stored. Then it sends a visit through
 * Track for each social network and checks the sn, user and session that each request carries.
 */
package com.meldelix.sdk.usersession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldelix.dapi.DAPIServer;
import com.meldelix.sdk.DapiTestCase;
import com.meldelix.sdk.svcs.Track;

import org.json.JSONObject;
import org.junit.Test;

public class UserSessionManagerTest extends DapiTestCase {

    @Test
    public void savedSessionsComeBackAndServeTheirSocialNetwork() throws Exception {
        UserSessionManager saving = UserSessionManager.getInstance(context);
        saving.addSession(24, new AnonUserSession("2001", "5000001", "device-user", "pw", "token-24", "1900000000"));
        saving.addSession(1, new FacebookUserSession(new JSONObject().put("zid", "3001").put("app_id", "5000001")
                .put("user_id", "fb-42").put("access_token", "fb-token").put("expires", 1900000000L).toString()));
        // Writes an entry under key 7 straight into the preferences; 7 is not a valid social
        // network id, and the restored manager must not report a session for it.
        context.getSharedPreferences("sessions_pref", Context.MODE_PRIVATE).edit().putString("7", "{}").commit();

        // Clearing the static makes getInstance build a new manager, so the sessions checked below
        // come from storage rather than from memory.
        clearStatic(UserSessionManager.class, "sUserSessionManager");
        UserSessionManager restored = UserSessionManager.getInstance(context);
        assertEquals("2001", restored.getSession(24).mZid);
        assertEquals("3001", restored.getSession(1).mZid);
        assertFalse(restored.hasSession(7));

        new Track(context, "5000001", 1).visit("3001", new JSONObject());
        new Track(context, "5000001", 24).visit("2001", new JSONObject());
        // The two visits may arrive in either order, so each one is told apart by its user.
        for (DAPIServer.Call call : dapi.awaitCalls(2, 10000)) {
            JSONObject payload = new JSONObject(call.payload);
            if ("3001".equals(call.user)) {
                assertEquals("1", payload.getString("sn"));
                JSONObject session = new JSONObject(call.session);
                assertEquals("fb-42", session.getString("user_id"));
                assertEquals("fb-token", session.getString("access_token"));
                assertTrue(session.getBoolean("oauth"));
            } else {
                assertEquals("device-user", call.user);
                assertEquals("24", payload.getString("sn"));
                // The anonymous session is sent as the token alone, as a quoted JSON string, while
                // the Facebook session is a JSON object with user_id, access_token and oauth.
                assertEquals(JSONObject.quote("token-24"), call.session);
            }
        }
        // With no wait this returns the calls recorded so far, so a size of 2 means no third
        // request was sent.
        assertEquals(2, dapi.awaitCalls(2, 0).size());
    }
}
