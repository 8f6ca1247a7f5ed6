/*
 * Forwards an ActionScript visit call to the shared Track, taking the zid and an
 * optional-arguments string from the first two arguments.
 */
package com.meldelix.zdk.mobile.ane.extensions.track;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.sdk.util.Log;
import com.meldelix.zdk.mobile.ane.extensions.ZdkANEContext;

public class Visit implements FREFunction {

    static {
        System.err.println("Visit static");
        System.out.println("Visit static");
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        System.err.println("Visit call");
        System.out.println("Visit call");

        // Missing arguments or a Track not yet set up are logged, not thrown, and null is returned
        // either way.
        try {
            String zid = args[0].getAsString();
            String optionalArgs = args[1].getAsString();
            TrackFunctions.getInstance().visit(zid, optionalArgs);
        } catch (Exception e) {
            Log.e(ZdkANEContext.TAG, e.getMessage(), e);
        }
        return null;
    }
}
