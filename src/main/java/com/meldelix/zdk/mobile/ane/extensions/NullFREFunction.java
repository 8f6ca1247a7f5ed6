/*
 * A no-op extension function that ignores its arguments and always returns null.
 */
package com.meldelix.zdk.mobile.ane.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class NullFREFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return null;
	}
}
