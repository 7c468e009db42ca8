/*
 * Stand-in for the Bxm ad SDK's image loader (com.bianxianmao.sdk.imageloader.ImageLoader, not served): fetches
 * nothing; into() shows the request's placeholder when it has one.
 */
package com.bianxianmao.sdk.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bianxianmao.sdk.request.ImageRequestOptions;

public class ImageLoader {
    private ImageRequestOptions options;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        return this;
    }

    public ImageLoader apply(ImageRequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(ImageView imageView) {
        if (options != null && options.getPlaceholder() != 0) {
            imageView.setImageResource(options.getPlaceholder());
        }
    }
}
