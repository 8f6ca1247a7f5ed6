// Stand-in for Adobe AIR's runtime API, which AIR (the host program that loads this extension) hands in.
package com.adobe.fre;

/**
 * An ActionScript value handed to a native function; here only strings.
 */
public class FREObject {
    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    /** Host side: wraps a string as ActionScript would pass it. */
    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return value;
    }
}
