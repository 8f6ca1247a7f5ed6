/*
 * Bridges an ActionScript install call to the shared Track, reading a zid, a channel and an
 * optional-arguments string from the first three arguments.
 */
package com.meldelix.zdk.mobile.ane.extensions.track;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.sdk.util.Log;
import com.meldelix.zdk.mobile.ane.extensions.ZdkANEContext;

public class Install implements FREFunction {

    static {
        System.err.println("Install static");
        System.out.println("Install static");
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        System.err.println("Install call");
        System.out.println("Install call");

        // Fewer than three arguments, or a Track not yet set up, are logged rather than thrown,
        // and null is returned either way.
        try {
            String zid = args[0].getAsString();
            String channel = args[1].getAsString();
            String optionalArgs = args[2].getAsString();
            TrackFunctions.getInstance().install(zid, channel, optionalArgs);
        } catch (Exception e) {
            Log.e(ZdkANEContext.TAG, e.getMessage(), e);
        }
        return null;
    }
}
