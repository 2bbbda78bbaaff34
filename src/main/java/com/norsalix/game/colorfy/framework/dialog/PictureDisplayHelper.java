/*
 * Loads a picture thumbnail into a ScaledImageView in a way chosen by its paint state. showPicture
 * takes the given PictureType, or derives one from the state when none is given. It then sends
 * finished pictures to showColorPicture, untouched ones to showGrayPicture, and in-progress ones
 * straight to a by-name load with the picture URL as fallback.
 */
package com.norsalix.game.colorfy.framework.dialog;

import android.content.Context;

import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;

public class PictureDisplayHelper {

    public enum PictureType {
        COLOR_PICTURE, //Finished picture
        GRAY, //Picture not started
        PAINTING_PICTURE //Picture being painted
    }

    public static void showPicture(PictureStatus mData, Context context, ScaledImageView imageView, PictureType pictureType) {
        // A null type means the state decides; callers pass a type to force a rendering.
        if (pictureType == null) {
            pictureType = getPictureType(mData);
        }
        switch (pictureType) {
            case COLOR_PICTURE:
                showColorPicture(mData, context, imageView);
                break;
            case GRAY:
                showGrayPicture(mData, context, imageView);
                break;
            case PAINTING_PICTURE:
                ImageLoader.loadImageWithFallback(context, imageView, mData.getPictureName(), mData.getPictureUrl());
                break;
            // Not reached for the three enum values; it shows the picture as grey.
            default:
                showGrayPicture(mData, context, imageView);
                break;
        }
    }

    public static PictureType getPictureType(PictureStatus mData) {
        // PAINTING maps to PAINTING_PICTURE and FINISHED to COLOR_PICTURE; any other state,
        // including null, maps to GRAY.
        return mData.getState() == PictureEntry.PaintStatus.PAINTING ? PictureType.PAINTING_PICTURE
                : mData.getState() == PictureEntry.PaintStatus.FINISHED ? PictureType.COLOR_PICTURE : PictureType.GRAY;
    }

    private static void showColorPicture(PictureStatus mData, Context mContext, ScaledImageView mCommonImageView) {
        // On large screens the URL is always loaded, ahead of the red-dot check; otherwise a red
        // dot selects the animated thumbnail, and all other pictures load by name.
        if (AppUtil.isLargeScreen()) {
            ImageLoader.loadImage(mContext, mCommonImageView, mData.getPictureUrl(), true);
        } else if (mData.hasRedDot()) {
            ImageLoader.loadAnimatedImage(mContext,mCommonImageView,mData.getPictureThumb(),false);
        } else {
            ImageLoader.loadImage(mContext, mCommonImageView, mData.getPictureName());
        }
    }

    private static void showGrayPicture(PictureStatus mData, Context mContext, ScaledImageView mCommonImageView) {
        if (mData.hasRedDot()) {
            // Grey red-dot pictures pass true as the last flag, where finished ones pass false.
            ImageLoader.loadAnimatedImage(mContext, mCommonImageView, mData.getPictureThumb(), true);
        } else {
            // No URL is given, so only the name-based source is tried.
            ImageLoader.loadImageWithFallback(mContext, mCommonImageView, mData.getPictureName(),null);
        }
    }

}
