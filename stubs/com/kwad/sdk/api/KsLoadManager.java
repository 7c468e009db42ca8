/*
 * Stand-in for the Kuaishou content SDK loader (com.kwad.sdk.api.KsLoadManager, not served).
 */
package com.kwad.sdk.api;

public interface KsLoadManager {
    KsContentPage loadContentPage(KsScene scene);
}
