/*
 * Holds the one Track instance shared by the install and visit functions, and registers the three
 * track functions under the names ActionScript calls. setup must run first, since getInstance
 * throws until it has.
 */
package com.meldelix.zdk.mobile.ane.extensions.track;

import android.content.Context;

import com.adobe.fre.FREFunction;
import com.meldelix.sdk.svcs.Track;

import java.security.InvalidParameterException;
import java.util.Map;

public class TrackFunctions {

    private static Track _instance = null;

    static {
        System.err.println("TrackFunctions static");
        System.out.println("TrackFunctions static");
    }

    public static void setup(Context context, String url, String appId, String appSecret, int snid) {
        System.err.println("TrackFunctions setup");
        System.out.println("TrackFunctions setup");
        // Later setup calls keep the first instance, so a second app id has no effect.
        if (_instance == null) {
            // Only the context and app id are passed on; the last argument is fixed at 24 whatever
            // snid is given.
            _instance = new Track(context, appId, 24);
        }
    }

    public static Track getInstance() throws InvalidParameterException {
        System.err.println("TrackFunctions getInstance");
        System.out.println("TrackFunctions getInstance");
        if (_instance == null) {
            throw new InvalidParameterException("Track isn't initialized yet.");
        }
        return _instance;
    }

    public static void addFunctions(Map<String, FREFunction> functionMap) {
        System.err.println("TrackFunctions addFunctions");
        System.out.println("TrackFunctions addFunctions");
        functionMap.put("track_setup", new Setup());
        functionMap.put("track_visit", new Visit());
        functionMap.put("track_install", new Install());
    }
}
