package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads picture images into views with Glide. A bitmap put in the memory cache under a path is
 * shown for that path instead of the file, until it is removed.
 */
public class ImageLoader {
    private static final Map<String, Bitmap> cachedBitmaps = new HashMap<>();

    public static void putCachedBitmap(String path, Bitmap bitmap) {
        synchronized (cachedBitmaps) {
            cachedBitmaps.put(path, bitmap);
        }
    }

    public static void removeCachedBitmap(String path) {
        synchronized (cachedBitmaps) {
            cachedBitmaps.remove(path);
        }
    }

    private static Bitmap getCachedBitmap(String path) {
        synchronized (cachedBitmaps) {
            return path == null ? null : cachedBitmaps.get(path);
        }
    }

    public static void loadImage(Context context, ImageView view, String path) {
        loadImage(context, view, path, false);
    }

    /**
     * skipCache loads the file again instead of using Glide's caches.
     */
    public static void loadImage(Context context, ImageView view, String path, boolean skipCache) {
        Bitmap cached = getCachedBitmap(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        RequestBuilder<Drawable> request = request(context, path);
        if (skipCache) {
            request = request.apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
        }
        request.into(view);
    }

    /**
     * Shows url and, when it is null or fails to load, the image at name.
     */
    public static void loadImageWithFallback(Context context, ImageView view, String name, String url) {
        if (url == null) {
            loadImage(context, view, name);
            return;
        }
        Bitmap cached = getCachedBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        request(context, url).error(request(context, name)).into(view);
    }

    /**
     * Plays an animated image; gray draws it without colour.
     */
    public static void loadAnimatedImage(Context context, ImageView view, String path, boolean gray) {
        RequestBuilder<Drawable> request = request(context, path);
        if (gray) {
            request = request.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        }
        request.into(view);
    }

    /**
     * An animated resource plays loopCount times.
     */
    public static void loadResourceImage(Context context, ImageView view, int resId, boolean gray, final int loopCount) {
        RequestBuilder<Drawable> request = Glide.with(context).load(resId).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    ((GifDrawable) resource).setLoopCount(loopCount);
                }
                return false;
            }
        });
        if (gray) {
            request = request.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
        }
        request.into(view);
    }

    /**
     * A local file is keyed by its change time as well, so a rewritten file is loaded again.
     */
    private static RequestBuilder<Drawable> request(Context context, String path) {
        RequestBuilder<Drawable> request = Glide.with(context).load(path);
        if (path != null && path.startsWith("/")) {
            request = request.apply(RequestOptions.signatureOf(new ObjectKey(new File(path).lastModified())));
        }
        return request;
    }
}
