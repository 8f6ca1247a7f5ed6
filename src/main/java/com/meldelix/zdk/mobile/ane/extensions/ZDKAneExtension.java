/*
 * Entry point of the AIR native extension. Each createContext call returns a new ZdkANEContext
 * whatever the context type, and both callbacks print a trace line to stdout and stderr.
 */
package com.meldelix.zdk.mobile.ane.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ZDKAneExtension implements FREExtension {
	@Override
	public FREContext createContext(String contextType) {
		System.err.println("ZDKAneExtension - createContext(String " + contextType + ")");
		System.out.println("ZDKAneExtension - createContext(String " + contextType + ")");
		return new ZdkANEContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
		System.err.println("ZDKAneExtension - initialize()");
		System.out.println("ZDKAneExtension - initialize()");
	}
	
	
}
