/*
 * Request options whose inherited setters return this subclass. Each overridden RequestOptions
 * method forwards to a final typed method that calls the superclass version and casts the result
 * to GlideRequestOptions. The typed methods call super, not the overrides, since calling an
 * override would recurse without end. The casts hold because the superclass setters return this
 * object or a clone of it, and a clone keeps the runtime class.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public RequestOptions clone() {
        // Returns a copy that is still a GlideRequestOptions, so callers that clone before
        // changing the options keep this type.
        return copyOptions();
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return withSizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return withOverrideDimensions(width, height);
    }

    @Override
    public RequestOptions apply(RequestOptions options) {
        // Merges the given options into this object through withApply. GlideRequestManager and
        // GlideRequestBuilder call withApply on a fresh instance to turn plain RequestOptions into
        // this type.
        return withApply(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public RequestOptions format(DecodeFormat transformation) {
        return withTransform(transformation);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        // The raw Option and value go to the generic withOption without a type check, so the
        // caller must pass a value of the option's type.
        return withOption(option, value);
    }

    @Override
    public RequestOptions transform(Transformation transformation) {
        // Takes a raw Transformation that withTransformation treats as a Transformation<Bitmap>,
        // so it fits bitmap transformations such as GrayscaleTransformation.
        return withTransformation(transformation);
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimationPool) {
        return withUseAnimationPool(useAnimationPool);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        // The signature key becomes part of the cache key alongside the model.
        // GlideRequestBuilder.signature calls withSignature directly.
        return withSignature(signature);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean dontUseHardwareConfig) {
        return withDisallowHardwareConfig(dontUseHardwareConfig);
    }

    @Override
    public RequestOptions centerCrop() {
        return centerCropImpl();
    }

    @Override
    public RequestOptions fitCenter() {
        return fitCenterImpl();
    }

    @Override
    public RequestOptions centerInside() {
        return centerInsideImpl();
    }

    @Override
    public RequestOptions circleCrop() {
        return circleCropImpl();
    }

    @Override
    public RequestOptions dontAnimate() {
        return dontAnimateImpl();
    }

    public final GlideRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions withUseAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    public final GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    /**
     * Sets the only-retrieve-from-cache flag through super.onlyRetrieveFromCache. That flag
     * decides whether a load may go past the caches to its source.
     */
    public final GlideRequestOptions withDisallowHardwareConfig(boolean dontUseHardwareConfig) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(dontUseHardwareConfig);
    }

    public final GlideRequestOptions withOverrideDimensions(int width, int height) {
        // Makes the load use this width and height in place of the target's own size.
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions withSignature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.clone();
    }

    public final <T> GlideRequestOptions withOption(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions withResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    /**
     * Sets the decode format, such as ARGB_8888 or RGB_565, through super.format.
     */
    public final GlideRequestOptions withTransform(DecodeFormat transformation) {
        return (GlideRequestOptions) super.format(transformation);
    }

    public final GlideRequestOptions withDownsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public final GlideRequestOptions centerCropImpl() {
        return (GlideRequestOptions) super.centerCrop();
    }

    public final GlideRequestOptions fitCenterImpl() {
        return (GlideRequestOptions) super.fitCenter();
    }

    public final GlideRequestOptions centerInsideImpl() {
        return (GlideRequestOptions) super.centerInside();
    }

    public final GlideRequestOptions withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * Copies each option set on body onto this object and returns it as GlideRequestOptions. Other
     * classes here use this step to convert plain RequestOptions.
     */
    public final GlideRequestOptions withApply(RequestOptions body) {
        return (GlideRequestOptions) super.apply(body);
    }

    public final GlideRequestOptions circleCropImpl() {
        return (GlideRequestOptions) super.circleCrop();
    }

    public final GlideRequestOptions dontAnimateImpl() {
        return (GlideRequestOptions) super.dontAnimate();
    }
}
