/*
 * Native function that reports an app launch: its only argument, the game id, goes to
 * InstallTracker.appLaunch on the application context. Exceptions are logged rather than rethrown,
 * and the caller always receives null; the prints trace class loading and each call.
 */
package com.meldelix.zdk.mobile.ane.extensions.installtracker;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.meldelix.sdk.installtracker.InstallTracker;
import com.meldelix.zdk.mobile.ane.extensions.ZdkANEContext;

public class AppLaunchRequest implements FREFunction {

  static {
    System.err.println("AppLaunchRequest static");
    System.out.println("AppLaunchRequest static");
  }

  @Override
  public FREObject call(FREContext ctx, FREObject[] args) {
    try {
      System.err.println("AppLaunchRequest call");
      System.out.println("AppLaunchRequest call)");
      String gameId = args[0].getAsString();
      InstallTracker tracker = InstallTracker.getInstance(ctx.getActivity().getApplicationContext());
      tracker.appLaunch(gameId);

    } catch (Exception e) {
      Log.e(ZdkANEContext.TAG, e.getMessage(), e);
    }
    return null;
  }
}
