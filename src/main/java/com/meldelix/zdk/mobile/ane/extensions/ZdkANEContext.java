/*
 * Extension context whose function map combines the tracking and install-tracker functions, built
 * fresh on each getFunctions call. Install-tracker names are put after TrackFunctions' names, so
 * on a shared key the install-tracker entry wins. TAG is the logcat tag the function classes use
 * when a call fails.
 */
package com.meldelix.zdk.mobile.ane.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.meldelix.zdk.mobile.ane.extensions.installtracker.InstallTrackerFunctions;
import com.meldelix.zdk.mobile.ane.extensions.track.TrackFunctions;

import java.util.HashMap;
import java.util.Map;

public class ZdkANEContext extends FREContext {
	
  public static Map<String, Integer> resources = new HashMap<String, Integer>();
  public static String TAG = "ZDK_ANE";
  
	static {
	  System.err.println("ZdkANEContext - static");
	  System.out.println("ZdkANEContext - static");
	}

	public ZdkANEContext() {
		
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		TrackFunctions.addFunctions(functions);
		InstallTrackerFunctions.addFunctions(functions);
		System.err.println("ZdkANEContext - getFunctions()");
		System.out.println("ZdkANEContext - getFunctions()");
		return functions;
	}

}
