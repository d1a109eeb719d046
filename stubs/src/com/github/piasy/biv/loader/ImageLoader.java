// Stand-in for BigImageViewer's image loader interface: loads the image at a Uri into a view.
package com.github.piasy.biv.loader;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView view, Uri uri);
}
