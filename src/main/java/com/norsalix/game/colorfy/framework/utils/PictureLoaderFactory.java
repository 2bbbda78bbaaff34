/*
 * Supplies Glide with PictureLoader instances. build makes a new loader on each call, and teardown
 * has nothing to release because the factory holds no state.
 */
package com.norsalix.game.colorfy.framework.utils;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class PictureLoaderFactory implements ModelLoaderFactory<String, InputStream> {

    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new PictureLoader();
    }

    @Override
    public void teardown() {
    }
}
