// Stand-in for Adobe AIR's runtime API, which AIR (the host program that loads this extension) hands in.
package com.adobe.fre;

/**
 * A native function that ActionScript calls by name.
 */
public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
