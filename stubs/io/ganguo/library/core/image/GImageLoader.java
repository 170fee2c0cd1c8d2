// Stand-in for the maker's io.ganguo library: the app's image loader, handing on to Universal
// Image Loader. UIL is set up on first use with the application context and its default
// configuration (set up again when the application instance changes). Written from its callers.
package io.ganguo.library.core.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.ganguo.library.BaseContext;

public class GImageLoader {
    private static final GImageLoader INSTANCE = new GImageLoader();
    private Context initedWith;

    private GImageLoader() {
    }

    public static GImageLoader getInstance() {
        return INSTANCE;
    }

    private synchronized ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        Context context = BaseContext.getInstance();
        if (initedWith != context || !loader.isInited()) {
            if (loader.isInited()) {
                loader.destroy();
            }
            loader.init(ImageLoaderConfiguration.createDefault(context));
            initedWith = context;
        }
        return loader;
    }

    /** Loads the uri (http(s) or "drawable://id"; null or empty shows the empty-uri image). */
    public void displayImage(String uri, ImageView view) {
        loader().displayImage(uri, view);
    }

    public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
        loader().displayImage(uri, view, options);
    }

    /** Clears UIL's disk cache; synchronous, meant for a background thread. */
    public void clearDiskCache() {
        loader().clearDiskCache();
    }
}
