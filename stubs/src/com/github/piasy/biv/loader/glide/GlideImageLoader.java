// Stand-in for BigImageViewer's Glide loader: loads through the served Glide 4.9.0.
package com.github.piasy.biv.loader.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.piasy.biv.loader.ImageLoader;

/**
 * Draws into the view, where the library's loader returns a downloaded file.
 */
public final class GlideImageLoader implements ImageLoader {

    private final Context context;

    private GlideImageLoader(Context context) {
        this.context = context;
    }

    public static GlideImageLoader with(Context context) {
        return new GlideImageLoader(context.getApplicationContext());
    }

    @Override
    public void loadImage(ImageView view, Uri uri) {
        Glide.with(context).load(uri).into(view);
    }
}
