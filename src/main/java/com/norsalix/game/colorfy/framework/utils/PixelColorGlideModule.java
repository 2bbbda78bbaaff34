/*
 * Sets up Glide for the whole app: applyOptions sizes the memory cache, and registerComponents
 * adds PictureLoaderFactory for String models.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

public class PixelColorGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

        // Setup memory cache size
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setMemoryCacheScreens(2.0f)
                .setBitmapPoolScreens(3.0f)
                .build();
        // The LRU memory cache gets the size the calculator derives for two screens' worth of
        // images. Only that memory cache size is passed to the builder.
        builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // this will register our custom picture path loader
        registry.prepend(String.class, InputStream.class, new PictureLoaderFactory());
    }
}
