/*
 * Registers the four install-tracker entry points under their string names in the context's
 * function map. The confirm-download name maps to NullFREFunction, so calling it is accepted but
 * does nothing and returns null. These entries replace any already in the map under the same keys.
 */
package com.meldelix.zdk.mobile.ane.extensions.installtracker;

import com.adobe.fre.FREFunction;
import com.meldelix.zdk.mobile.ane.extensions.NullFREFunction;

import java.util.Map;

public class InstallTrackerFunctions {

  static {
    System.err.println("InstallTrackerFunctions static");
    System.out.println("InstallTrackerFunctions static");
  }

  public static void addFunctions(Map<String, FREFunction> functions) {
    System.err.println("InstallTrackerFunctions addFunctions");
    System.out.println("InstallTrackerFunctions addFunctions");
    
	functions.put("installtracker_sendAppFirstLaunchRequest", new AppLaunchRequest());
	functions.put("installtracker_sendAdClickRequestForGameId", new AdClickRequestForGameId());
	functions.put("installtracker_sendFTUECompletedRequest", new FTUECompletedRequest());
	functions.put("installtracker_sendConfirmDownloadRequest", new NullFREFunction());
  }
}
