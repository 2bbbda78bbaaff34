/*
 * A request builder whose inherited load, apply and clone overrides forward to typed methods, so
 * chained calls keep GlideRequestBuilder as their type. Each typed method calls the superclass
 * version and casts the result back. They call super rather than the overrides, because calling an
 * override would loop back into itself. The casts hold because the superclass methods return this
 * builder or a clone of it, and a clone keeps its runtime class. signature makes sure the
 * builder's options are GlideRequestOptions before it stores a signature.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    public RequestBuilder apply(RequestOptions requestOptions) {
        return withOptions(requestOptions);
    }

    @Override
    public RequestBuilder load(Integer resourceId) {
        return loadResource(resourceId);
    }

    @Override
    public RequestBuilder load(Object model) {
        return loadModel(model);
    }

    @Override
    public RequestBuilder load(String string) {
        return loadPath(string);
    }

    @Override
    public RequestBuilder clone() {
        return copy();
    }

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Sets the given {@link Key} as signature of this request's options, turning them into
     * {@link GlideRequestOptions} first when they are not already.
     */
    public GlideRequestBuilder<TranscodeType> signature(Key signature) {
        // Options already of this type take the signature in place. Any others are first copied
        // onto a fresh GlideRequestOptions through withApply, then given the signature, and the
        // result replaces requestOptions.
        if (getMutableOptions() instanceof GlideRequestOptions) {
            requestOptions = ((GlideRequestOptions) getMutableOptions()).withSignature(signature);
        } else {
            requestOptions = new GlideRequestOptions().withApply(requestOptions).withSignature(signature);
        }
        return this;
    }

    public GlideRequestBuilder<TranscodeType> withOptions(RequestOptions requestOptions) {
        return (GlideRequestBuilder<TranscodeType>)
                super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> loadModel(Object model) {
        return (GlideRequestBuilder<TranscodeType>)
                super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> loadPath(String string) {
        return (GlideRequestBuilder<TranscodeType>)
                super.load(string);
    }

    public GlideRequestBuilder<TranscodeType> loadResource(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>)
                super.load(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
