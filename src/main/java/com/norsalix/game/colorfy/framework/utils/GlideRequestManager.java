/*
 * A request manager that hands out GlideRequestBuilder instances. as(Class) builds one directly,
 * and the inherited asBitmap, asDrawable and load methods are overridden by typed versions that
 * call the superclass and cast. Those superclass methods get their builders through as, so the
 * casts hold. For example, load(String) reaches super.load, which gets a builder via asDrawable
 * and as, then calls that builder's load override. setRequestOptions wraps every incoming option
 * set, so the options this manager holds are always GlideRequestOptions.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestManager extends RequestManager {
    @Override
    public RequestBuilder as(Class resourceClass) {
        return asRequest(resourceClass);
    }

    @Override
    public RequestBuilder load(Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadPath(string);
    }

    @Override
    public RequestBuilder asBitmap() {
        return bitmapRequest();
    }

    @Override
    public RequestBuilder asDrawable() {
        return drawableRequest();
    }

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asRequest(Class<ResourceType>
                                                                           resourceClass) {
        // Building the builder here, instead of in super.as, is what makes every builder from this
        // manager a GlideRequestBuilder.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    /**
     * Attempts to always load the resource as a {@link Bitmap}.
     */
    public GlideRequestBuilder<Bitmap> bitmapRequest() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    /**
     * Attempts to always load the resource as a {@link Drawable}.
     */
    public GlideRequestBuilder<Drawable> drawableRequest() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> loadPath(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    public GlideRequestBuilder<Drawable> loadResource(Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.load(resourceId);
    }

    /**
     * Passes the options on as {@link GlideRequestOptions}, wrapping them first when needed.
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Options already of this type pass through as they are; any others are applied onto a
        // fresh instance by withApply.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().withApply(requestOptions));
        }
    }
}
