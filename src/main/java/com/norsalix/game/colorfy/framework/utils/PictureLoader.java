/*
 * A Glide model loader that claims string models under PicturePaths.getResourceRoot() and reads
 * them through StringStreamFetcher. Glide's caches key each one by the string itself.
 */
package com.norsalix.game.colorfy.framework.utils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;

public class PictureLoader implements ModelLoader<String, InputStream> {

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
        return new ModelLoader.LoadData<InputStream>(new ObjectKey(model), new StringStreamFetcher(model));
    }

    @Override
    public boolean handles(String model) {
        // When AppUtil.isArtRuntime() reports true, this loader claims no models and leaves every
        // string to Glide's other loaders.
        if (AppUtil.isArtRuntime()) {
            return false;
        }
        return model.startsWith(PicturePaths.getResourceRoot());
    }
}
