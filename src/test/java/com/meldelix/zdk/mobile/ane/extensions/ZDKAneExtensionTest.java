/*
 * Exercises the AIR extension through its function map the way ActionScript would, calling each
 * function with string arguments. Answers arrive either as status events queued on the context or
 * as calls recorded by the local DAPI server. Track functions depend on track_setup, which logs in
 * anonymously once and reports the zid under the callback id. The install-tracker functions send
 * casper requests, some of them only until one succeeds. Tests that need one request's answer
 * handled before the next rely on requests running in order, and wait for a later request to
 * arrive.
 */
package com.meldelix.zdk.mobile.ane.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.dapi.DAPIServer;
import com.meldelix.sdk.DapiTestCase;
import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.sdk.usersession.UserSessionManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ZDKAneExtensionTest extends DapiTestCase {
    private static final String GAME = "5000001";
    private FREContext ane;
    private Map<String, FREFunction> functions;

    @Before
    public void createContext() {
        ane = new ZDKAneExtension().createContext("");
        ane.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        functions = ane.getFunctions();
    }

    /**
     * Wraps each argument as an FREObject and calls the named function; a name that is not in the
     * map gives a NullPointerException.
     */
    private void call(String name, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        functions.get(name).call(ane, objects);
    }

    /** Calls track_setup and returns the zid of the status event it dispatches under the callback id. */
    private String setup(String cbId) throws Exception {
        call("track_setup", cbId, GAME);
        String[] event = ane.nextStatusEvent(10, TimeUnit.SECONDS);
        assertEquals(cbId, event[0]);
        JSONObject level = new JSONObject(event[1]);
        // An errorCode of 0 marks success; a failed login reports 600 instead.
        assertEquals(0, level.getInt("errorCode"));
        return level.getJSONObject("data").getString("zid");
    }

    @Test
    public void contextOffersTheTrackAndInstallTrackerFunctions() {
        // Exactly these seven names, so adding or removing a function must also change this set.
        assertEquals(new HashSet<String>(Arrays.asList("track_setup", "track_visit", "track_install",
                "installtracker_sendAppFirstLaunchRequest", "installtracker_sendAdClickRequestForGameId",
                "installtracker_sendFTUECompletedRequest", "installtracker_sendConfirmDownloadRequest")),
                functions.keySet());
    }

    @Test
    public void setupLogsInOnceAndCallsBackWithTheZid() throws Exception {
        String zid = setup("cb-1");
        // Waits for one call in all and keeps only those to auth.anonymousLogin.
        List<DAPIServer.Call> logins = calls(1, "auth.anonymousLogin", null);
        assertEquals(1, logins.size());
        assertEquals(zid, UserSessionManager.getInstance(context).getSession(24).mZid);

        // A second setup must give the same zid without logging in again, so the server still
        // holds only the one call.
        assertEquals(zid, setup("cb-2"));
        assertEquals(1, dapi.awaitCalls(0, 0).size());
    }

    @Test
    public void setupThatCannotLogInCallsBackWithTheError() throws Exception {
        dapi.stop();
        call("track_setup", "cb", GAME);
        String[] event = ane.nextStatusEvent(10, TimeUnit.SECONDS);
        assertEquals("cb", event[0]);
        assertEquals(600, new JSONObject(event[1]).getInt("errorCode"));
    }

    @Test
    public void visitSendsLogVisitWithTheSessionUserOnlyAfterSetup() throws Exception {
        // Before setup there is no session, so the visit is expected to send nothing; the 300 ms
        // wait gives time for a call to arrive if one were sent.
        call("track_visit", "1", "{}");
        assertEquals(0, dapi.awaitCalls(1, 300).size());

        String zid = setup("cb");
        call("track_visit", zid, "{\"page\":\"lobby\"}");
        // Two calls in all are expected: the login, then the visit.
        DAPIServer.Call visit = calls(2, "track.logVisit", null).get(0);
        assertEquals(zid, visit.args.getString("zid"));
        assertEquals(GAME, visit.args.getString("gameId"));
        // The visit is expected to carry the game id from setup, clientId 3 and snid 24, alongside
        // the page taken from its JSON argument.
        assertEquals("3", visit.args.getString("clientId"));
        assertEquals(24, visit.args.getInt("snid"));
        assertEquals("lobby", visit.args.getString("page"));

        DAPIServer.Call login = calls(2, "auth.anonymousLogin", null).get(0);
        JSONObject stored = new JSONObject(context.getSharedPreferences("sessions_pref", Context.MODE_PRIVATE)
                .getString("24", null));
        // The request's user is the userId sent in the login, not the zid, and its session is the
        // stored access token as a quoted JSON string.
        assertEquals(login.args.getString("userId"), visit.user);
        assertEquals(JSONObject.quote(stored.getString("access_token")), visit.session);
    }

    @Test
    public void installIsSentUntilItHasSucceeded() throws Exception {
        String zid = setup("cb");
        call("track_install", zid, "organic", "{}");
        // the session's requests run in order: once the visit has come, the install's answer has been handled
        call("track_visit", zid, "{}");
        // Three calls: the login, the first install and the first visit. After these, the second
        // install should find the earlier success and send nothing.
        dapi.awaitCalls(3, 10000);
        call("track_install", zid, "organic", "{}");
        call("track_visit", zid, "{}");
        // Four calls in all: the login, one install and two visits.
        assertEquals(2, calls(4, "track.logVisit", null).size());
        List<DAPIServer.Call> installs = calls(4, "track.logInstall", null);
        assertEquals(1, installs.size());
        assertEquals("organic", installs.get(0).args.getString("channel"));
    }

    @Test
    public void firstLaunchIsPublishedAndConfirmedOnce() throws Exception {
        call("installtracker_sendAppFirstLaunchRequest", GAME);
        // the tracker's requests run in order: once the ad click has come, the launch's answers have been handled
        call("installtracker_sendAdClickRequestForGameId", GAME, "2", "Two", "s", "a", "c", "p");
        // Three calls: the launch's AppFireFirstTime publish and its confirm download, then the
        // first ad click; the second launch is expected to add nothing.
        dapi.awaitCalls(3, 10000);
        call("installtracker_sendAppFirstLaunchRequest", GAME);
        call("installtracker_sendAdClickRequestForGameId", GAME, "2", "Two", "s", "a", "c", "p");

        assertEquals(2, calls(4, "casper.publish", "AdClick").size());
        assertEquals(1, calls(4, "casper.publish", "AppFireFirstTime").size());
        List<DAPIServer.Call> confirms = calls(4, "casper.adNetworkConfirmDownload", null);
        assertEquals(1, confirms.size());
        JSONObject confirm = confirms.get(0).args;
        assertEquals(GAME, confirm.getString("sourceGameId"));
        // odin1 is expected to be the SHA-1 of the deviceId's bytes as lowercase hex. %040x on the
        // unsigned BigInteger pads it to 40 digits, so a digest that starts with byte 0x0a still
        // shows its leading 0.
        byte[] sha1 = MessageDigest.getInstance("SHA1").digest(confirm.getString("deviceId").getBytes());
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), confirm.getString("odin1"));
    }

    @Test
    public void firstLaunchIsConfirmedWithoutThePhoneStatePermission() throws Exception {
        // Robolectric's shadow denies the phone-state permission, yet the confirm must still be
        // sent, only without an imei field.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);
        call("installtracker_sendAppFirstLaunchRequest", GAME);
        // Two calls are expected: the AppFireFirstTime publish and the confirm.
        JSONObject confirm = calls(2, "casper.adNetworkConfirmDownload", null).get(0).args;
        assertEquals(GAME, confirm.getString("sourceGameId"));
        assertFalse(confirm.has("imei"));
    }

    @Test
    public void adClickPublishesItsSevenArguments() throws Exception {
        call("installtracker_sendAdClickRequestForGameId", GAME, "5000002", "Second Game", "crosspromo",
                "affiliate-1", "banner-7", "spring");
        JSONObject click = calls(1, "casper.publish", "AdClick").get(0).args;
        assertEquals(GAME, click.getString("sourceGameId"));
        assertEquals("5000002", click.getString("targetGameId"));
        assertEquals("Second Game", click.getString("targetGame"));
        assertEquals("crosspromo", click.getString("source"));
        assertEquals("affiliate-1", click.getString("affiliate"));
        assertEquals("banner-7", click.getString("creative"));
        assertEquals("spring", click.getString("campaign"));
        // snuId and zDID are expected to hold the same value.
        assertEquals(click.getString("snuId"), click.getString("zDID"));
    }

    @Test
    public void ftueCompleteNeedsTheGameNetworkUser() throws Exception {
        // An empty game network id or an empty user id is expected to send nothing, so the first
        // call recorded must come from the third request.
        call("installtracker_sendFTUECompletedRequest", GAME, "", "fb-42");
        call("installtracker_sendFTUECompletedRequest", GAME, "1", "");
        call("installtracker_sendFTUECompletedRequest", GAME, "1", "fb-42");
        List<DAPIServer.Call> sent = dapi.awaitCalls(1, 10000);
        JSONObject ftue = sent.get(0).args;
        assertEquals("FTUEComplete", ftue.getString("userAction"));
        assertEquals("1", ftue.getString("gameNetworkId"));
        assertEquals("fb-42", ftue.getString("gameNetworkUserId"));
        assertTrue(ftue.has("zDID"));
    }

    @Test
    public void ftueThatFailedIsSentAgainWhenTheTrackerStartsUntilItSucceeds() throws Exception {
        // With the server stopped the FTUE request fails, and it is expected to be kept for a
        // retry.
        dapi.stop();
        call("installtracker_sendFTUECompletedRequest", GAME, "1", "fb-42");
        // A new server on a new port; dapi.url is pointed at it and the tracker singleton is
        // cleared, so the next call makes a new tracker start.
        dapi = new DAPIServer();
        System.setProperty("dapi.url", dapi.getUrl());
        clearStatic(InstallTracker.class, "singleton");

        // Starting the new tracker is expected to resend the failed FTUEComplete, so two calls are
        // awaited: that FTUE and this ad click.
        call("installtracker_sendAdClickRequestForGameId", GAME, "2", "Two", "s", "a", "c", "p");
        assertEquals("fb-42", calls(2, "casper.publish", "FTUEComplete").get(0).args.getString("gameNetworkUserId"));
        // Once FTUE has succeeded it is not expected to be sent again, so three calls in all are
        // expected: one FTUE and two ad clicks.
        call("installtracker_sendFTUECompletedRequest", GAME, "1", "fb-42");
        call("installtracker_sendAdClickRequestForGameId", GAME, "2", "Two", "s", "a", "c", "p");
        assertEquals(2, calls(3, "casper.publish", "AdClick").size());
        assertEquals(1, calls(3, "casper.publish", "FTUEComplete").size());
    }
}
