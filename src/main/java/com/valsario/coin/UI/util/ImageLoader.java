/*
 * Shows remote pictures in ImageViews through the Universal Image Loader singleton. Every public
 * call ends in load with a DisplayImageOptions. The options come from buildOptions or
 * displayAvatar, both built on baseOptions. load gets the singleton through loader, which sets it
 * up the first time with default settings. Nothing is kept here besides that singleton, so the
 * calls may come in any order.
 */
package com.valsario.coin.UI.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.valsario.coin.R;

/**
 * Loads pictures from URLs into ImageViews through Universal Image Loader, which is set up on
 * first use.
 */
public class ImageLoader {

    /**
     * The defaults are square corners, pictures scaled to the view keeping their ratio, and
     * caching in memory and on disk.
     */
    public static void load(Context context, String url, ImageView view) {
        load(context, url, view, buildOptions(0, 1, 1));
    }

    public static void load(Context context, String url, ImageView view, DisplayImageOptions options) {
        // A missing context or view makes the call do nothing. A null url is still passed on, and
        // the options then show the background drawable.
        if (context == null || view == null) {
            return;
        }
        loader(context).displayImage(url, view, options);
    }

    /** A round avatar. */
    public static void displayAvatar(Context context, String url, ImageView view) {
        // The placeholders, scaling and caching are the same as the default. The circle displayer
        // takes the place of any rounded-corner one, so a corner radius plays no part here.
        DisplayImageOptions options = baseOptions(1, 1)
                .displayer(new CircleBitmapDisplayer())
                .build();
        load(context, url, view, options);
    }

    /**
     * @param cornerRadius rounded corners in pixels, 0 for square ones
     * @param scaleType    1 scales the picture down to the view keeping its ratio, 2 also scales it
     *                     up to fill the view (banners)
     * @param cache        1 keeps pictures in memory and on disk, 0 loads them every time
     */
    public static DisplayImageOptions buildOptions(int cornerRadius, int scaleType, int cache) {
        DisplayImageOptions.Builder builder = baseOptions(scaleType, cache);
        // A radius of zero or below keeps the library's default displayer, which draws the picture
        // unchanged.
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        return builder.build();
    }

    private static DisplayImageOptions.Builder baseOptions(int scaleType, int cache) {
        // The background drawable shows while loading, for an empty uri and on failure. RGB_565
        // stores two bytes per pixel instead of four and has no alpha, so transparent parts of a
        // picture are not kept. Any scaleType other than 2 falls back to EXACTLY, and any cache
        // value other than 1 turns caching off.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_background)
                .showImageOnFail(R.drawable.img_background)
                .showImageOnLoading(R.drawable.img_background)
                .cacheInMemory(cache == 1)
                .cacheOnDisk(cache == 1)
                .imageScaleType(scaleType == 2 ? ImageScaleType.EXACTLY_STRETCHED : ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The loader is set up once, on the first load. The application context is preferred so
        // the process-wide loader does not keep hold of whichever screen called first.
        if (!loader.isInited()) {
            Context app = context.getApplicationContext();
            loader.init(ImageLoaderConfiguration.createDefault(app != null ? app : context));
        }
        return loader;
    }
}
