/*
 * Stand-in for the Kuaishou content SDK entry (com.kwad.sdk.api.KsAdSDK, not served): the SDK is never set up in
 * this app, so there is no load manager and the content tab is left out.
 */
package com.kwad.sdk.api;

public class KsAdSDK {
    public static KsLoadManager getLoadManager() {
        return null;
    }
}
