/*
 * A Glide data fetcher that reads the bytes of a path through FileUtils.fetchBytes and delivers
 * them as an in-memory stream, which it reports to Glide as local data.
 */
package com.norsalix.game.colorfy.framework.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringStreamFetcher implements DataFetcher<InputStream> {
    private final String path;

    public StringStreamFetcher(String path) {
        this.path = path;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        // The bytes are read and delivered within this one call, so cancel has no running work to
        // stop.
        callback.onDataReady(decodeStream(path));
    }


    private InputStream decodeStream(String path) {
        byte[] assetBytes = FileUtils.fetchBytes(path);
        return new ByteArrayInputStream(assetBytes);
    }

    /**
     * A ByteArrayInputStream holds no system resources, so there is nothing to close here.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }


    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
