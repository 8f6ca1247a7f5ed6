// Stand-in for Adobe AIR's runtime API, which AIR (the host program that loads this extension) hands in.
package com.adobe.fre;

/**
 * The class the host loads first: it initializes the extension and makes its contexts.
 */
public interface FREExtension {
    FREContext createContext(String contextType);

    void dispose();

    void initialize();
}
