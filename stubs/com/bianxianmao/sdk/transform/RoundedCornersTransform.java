/*
 * Stand-in for the Bxm ad SDK's rounded-corner image transform (com.bianxianmao.sdk.transform.RoundedCornersTransform,
 * not served): holds the radius; the stand-in image loader draws no images.
 */
package com.bianxianmao.sdk.transform;

public class RoundedCornersTransform {
    private final int radius;

    public RoundedCornersTransform(int radius) {
        this.radius = radius;
    }
}
