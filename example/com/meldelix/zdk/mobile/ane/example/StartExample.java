/*
 * Drives the extension end to end the way a host program would: it sets dapi.url to a local DAPI
 * server's address, creates a context, gives it a Robolectric Activity, then calls the context's
 * functions by name with string arguments. track_setup has to come first, because its status event
 * carries the zid that track_visit and track_install take. The test then waits for the server to
 * record calls and checks that seven arrived.
 */
package com.meldelix.zdk.mobile.ane.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.dapi.DAPIServer;
import com.meldelix.zdk.mobile.ane.extensions.ZDKAneExtension;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.meldelix.sdk.SdkTestRunner;

/**
 * Plays AIR's part for the extension, as a game would use it: the DAPI stand-in takes the calls, Robolectric gives
 * the Activity. Run it with: mvn test -Dtest=StartExample
 */
@RunWith(SdkTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        DAPIServer dapi = new DAPIServer();
        // Set before the extension is created, so any code that reads dapi.url from then on gets
        // this server's address.
        System.setProperty("dapi.url", dapi.getUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ZDKAneExtension extension = new ZDKAneExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        // getActivity returns null until this is set, so the Activity has to be given before any
        // function is called.
        context.setActivity(activity);
        Map<String, FREFunction> functions = context.getFunctions();

        call(functions, context, "track_setup", "setup-done", "5000001");
        // Blocks for at most 30 seconds; poll returns null on timeout, which the next assert turns
        // into a clear failure instead of a NullPointerException below.
        String[] event = context.nextStatusEvent(30, TimeUnit.SECONDS);
        assertNotNull("no status event from track_setup", event);
        System.out.println("status event: code=" + event[0] + " level=" + event[1]);
        // The level is parsed as JSON whose data object must hold a zid; getString throws
        // JSONException if it does not.
        String zid = new JSONObject(event[1]).getJSONObject("data").getString("zid");

        call(functions, context, "track_visit", zid, "{\"page\":\"lobby\"}");
        call(functions, context, "track_install", zid, "organic", "{\"version\":\"1.0\"}");
        call(functions, context, "installtracker_sendAppFirstLaunchRequest", "5000001");
        call(functions, context, "installtracker_sendAdClickRequestForGameId", "5000001", "5000002", "Second Game",
                "crosspromo", "affiliate-1", "banner-7", "spring");
        call(functions, context, "installtracker_sendFTUECompletedRequest", "5000001", "1", "fb-user-42");
        call(functions, context, "installtracker_sendConfirmDownloadRequest", "5000001");

        // Seven is the number of functions called above.
        List<DAPIServer.Call> calls = dapi.awaitCalls(7, 30000);
        for (DAPIServer.Call call : calls) {
            System.out.println("DAPI call: " + call);
        }
        // Stopped before the assert, so a wrong count does not leave the server running.
        dapi.stop();
        assertEquals(7, calls.size());
    }

    /**
     * Wraps each string as an FREObject in the same order; Map.get returns null for an unknown
     * name, so a misspelled function name ends in a NullPointerException.
     */
    private static void call(Map<String, FREFunction> functions, FREContext context, String name, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        functions.get(name).call(context, objects);
    }
}
