/*
 * Native function that reports a completed first-time user experience, passing game id, snid and
 * snuid, in that order, to InstallTracker. Errors are logged, not thrown, and it always returns
 * null.
 */
package com.meldelix.zdk.mobile.ane.extensions.installtracker;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.zdk.mobile.ane.extensions.ZdkANEContext;

public class FTUECompletedRequest implements FREFunction {
  @Override
  public FREObject call(FREContext ctx, FREObject[] args) {
    try {
      String gameId = args[0].getAsString();
      String snid = args[1].getAsString();
      String snuid = args[2].getAsString();

      InstallTracker tracker = InstallTracker.getInstance(ctx.getActivity().getApplicationContext());
      tracker.ftueComplete(gameId, snid, snuid);
    } catch (Exception e) {
      Log.e(ZdkANEContext.TAG, e.getMessage(), e);
    }
    return null;
  }
}
