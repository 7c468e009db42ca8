/*
 * Stand-in for the Bxm ad SDK's image request options (com.bianxianmao.sdk.request.ImageRequestOptions, not
 * served): a placeholder resource and a corner transform.
 */
package com.bianxianmao.sdk.request;

import com.bianxianmao.sdk.transform.RoundedCornersTransform;

public class ImageRequestOptions {
    private int placeholder;
    private RoundedCornersTransform transform;

    public static ImageRequestOptions transformOf(RoundedCornersTransform transform) {
        ImageRequestOptions options = new ImageRequestOptions();
        options.transform = transform;
        return options;
    }

    public ImageRequestOptions placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public int getPlaceholder() {
        return placeholder;
    }
}
