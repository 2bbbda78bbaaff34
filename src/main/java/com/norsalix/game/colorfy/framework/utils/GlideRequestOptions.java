package com.norsalix.game.colorfy.framework.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public RequestOptions a() {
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
        return withApply(options);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return withPriority(priority);
    }

    @Override
    public RequestOptions a(b_2 transformation) {
        return withTransform(transformation);
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return withDownsample(strategy);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        return withOption(option, value);
    }

    @Override
    public RequestOptions a(Transformation transformation) {
        return withTransformation(transformation);
    }

    @Override
    public RequestOptions a(boolean useAnimationPool) {
        return withUseAnimationPool(useAnimationPool);
    }

    @Override
    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return withDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public RequestOptions signature(Key signature) {
        return withSignature(signature);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return withResourceClass(resourceClass);
    }

    @Override
    public RequestOptions b(boolean dontUseHardwareConfig) {
        return withDisallowHardwareConfig(dontUseHardwareConfig);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyOptions();
    }

    @Override
    public RequestOptions d() {
        return centerCropImpl();
    }

    @Override
    public RequestOptions e() {
        return fitCenterImpl();
    }

    @Override
    public RequestOptions f() {
        return centerInsideImpl();
    }

    @Override
    public RequestOptions g() {
        return circleCropImpl();
    }

    @Override
    public RequestOptions h() {
        return dontAnimateImpl();
    }

    public final GlideRequestOptions withSizeMultiplier(float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public final GlideRequestOptions withUseAnimationPool(boolean useAnimationPool) {
        return (GlideRequestOptions) super.a(useAnimationPool);
    }

    public final GlideRequestOptions withDiskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideRequestOptions withPriority(Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    public final GlideRequestOptions withDisallowHardwareConfig(boolean dontUseHardwareConfig) {
        return (GlideRequestOptions) super.b(dontUseHardwareConfig);
    }

    public final GlideRequestOptions withOverrideDimensions(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    public final GlideRequestOptions withSignature(Key key) {
        return (GlideRequestOptions) super.signature(key);
    }

    public final GlideRequestOptions copyOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final <T> GlideRequestOptions withOption(Option<T> option, T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    public final GlideRequestOptions withResourceClass(Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    public final GlideRequestOptions withTransform(b_2 transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    public final GlideRequestOptions withDownsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    public final GlideRequestOptions centerCropImpl() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions fitCenterImpl() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions centerInsideImpl() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions withTransformation(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    public final GlideRequestOptions withApply(RequestOptions body) {
        return (GlideRequestOptions) super.apply(body);
    }

    public final GlideRequestOptions circleCropImpl() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions dontAnimateImpl() {
        return (GlideRequestOptions) super.h();
    }
}
