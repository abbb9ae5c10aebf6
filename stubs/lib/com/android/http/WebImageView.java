// Stand-in for the URL-loading image view of the outside UI library: a thin subclass of
// Volley's NetworkImageView (setDefaultImageResId, setImageUrl(url, ImageLoader)). The app builds
// it in code only (no layout names it), so it has just the (Context) constructor.
package com.android.http;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

public class WebImageView extends NetworkImageView {
    public WebImageView(Context context) {
        super(context);
    }
}
