package com.meldelix.sdk;

import android.content.Context;

import com.meldelix.dapi.DAPIServer;
import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.sdk.svcs.Track;
import com.meldelix.sdk.usersession.UserSessionManager;
import com.meldelix.zdk.mobile.ane.extensions.track.TrackFunctions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the DAPI stand-in for each test, points dapi.url at it, and clears the singletons that would carry one
 * test's application into the next.
 */
@RunWith(SdkTestRunner.class)
public abstract class DapiTestCase {
    protected DAPIServer dapi;
    protected Context context;

    @Before
    public void startDapi() throws Exception {
        // These are cleared before the new server starts, so no object cached by an earlier test
        // is reused with that test's server address.
        clearStatic(InstallTracker.class, "singleton");
        clearStatic(UserSessionManager.class, "sUserSessionManager");
        clearStatic(TrackFunctions.class, "_instance");
        clearStatic(Track.class, "_preferences");
        dapi = new DAPIServer();
        // The server binds port 0, so its port is only known once it exists. The URL must
        // therefore be set again for every test.
        System.setProperty("dapi.url", dapi.getUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopDapi() {
        dapi.stop();
    }

    /**
     * Sets a static field to null by reflection. A field that is not declared on that exact class
     * throws NoSuchFieldException, so renaming one breaks every test.
     */
    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Waits for count calls in all, then returns those of the method (and of the userAction, if not null). */
    protected List<DAPIServer.Call> calls(int count, String method, String userAction) throws Exception {
        List<DAPIServer.Call> found = new ArrayList<DAPIServer.Call>();
        // Waits at most 10 seconds. If fewer than count calls come, the list holds what did come
        // rather than failing here.
        for (DAPIServer.Call call : dapi.awaitCalls(count, 10000)) {
            if (call.method.equals(method) && (userAction == null || userAction.equals(call.args.optString("userAction")))) {
                found.add(call);
            }
        }
        return found;
    }
}
