/*
 * Previews one picture with option buttons chosen by a bitmask from the arguments bundle, which
 * holds id, types and source. setupViews adds the buttons, loads the picture and starts the
 * slide-in after 50 ms. The picture is drawn into a non-touchable ColoringView through a
 * PaintingPlayer once its paint data is finished, either right away or from a progress listener
 * that onDismiss removes. Play opens drawing, detail opens RestartPictureDialog, repaint opens
 * DeletePictureDialog, and share exports the image if needed before sending a chooser. Outside
 * taps, the back key and a successful share all leave through animateOut.
 */
package com.norsalix.game.colorfy.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.art.color.number.coloring.book.R;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.app.analytics.AppAnalytics;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.util.file.provider.FileProviderUtils;
import com.norsalix.game.colorfy.dialog2.ConfirmDialog;
import com.norsalix.game.colorfy.dialog2.DeletePictureDialog;
import com.norsalix.game.colorfy.dialog2.RestartPictureDialog;
import com.norsalix.game.colorfy.export.ExportCallback;
import com.norsalix.game.colorfy.export.PictureFiles;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.utils.AppUtil;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.painting.PaintingPlayer;
import com.norsalix.game.colorfy.painting.view.ColoringView;
import com.norsalix.game.colorfy.view.preview.ContinueItem;
import com.norsalix.game.colorfy.view.preview.DeleteItem;
import com.norsalix.game.colorfy.view.preview.PreviewSelectItem;
import com.norsalix.game.colorfy.view.preview.RestartItem;
import com.norsalix.game.colorfy.view.preview.ShareItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PreviewDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Each flag is a distinct bit, so types can combine them. For example, 9 = 8|1 shows only the
     * play and share buttons.
     */
    public static int FLAG_PLAY = 8;
    public static int FLAG_DETAIL = 4;
    public static int FLAG_REPAINT = 2;

    public static int FLAG_SHARE = 1;
    private ColoringView coloringView;
    private LinearLayout optionsContainer;
    private LoadingDialog progressDialog;
    private PaintingPlayer pixelRender;
    private View contentLayout;
    private View outsideView;
    private String picId;
    private int typeMask;
    private PictureEngine pictureData;
    private WeakListenerList.Listener imageLoadListener;

    /**
     * Set by animateOut and never reset, so back presses or outside taps during or after the exit
     * are ignored.
     */
    private boolean dismissing;
    private Navigator.DrawSource source;
    private ConfirmDialog.ConfirmListener paintingCallback;

    private PreviewSelectItem playButton;
    private PreviewSelectItem detailButton;
    private PreviewSelectItem repaintButton;
    private PreviewSelectItem shareButton;
    private PictureStatus picture;

    @Override
    protected void bindViews(View view) {
        bindViews5(view);
    }

    @Override
    protected void setupViews() {
        addOptionButtons();
        loadPicture();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIn();
            }
        }, 50);

    }

    @Override
    protected void initData(Bundle bundle, Bundle savedInstanceState) {
        picId = bundle.getString("id");
        // Bundle.getInt returns 0 when the key is absent, which would add no buttons.
        typeMask = bundle.getInt("types");
        source = (Navigator.DrawSource) bundle.getSerializable("source");

    }

    /**
     * Outside touches do not cancel the dialog here; outsideView handles them instead. The back
     * key is consumed and runs the same exit animation.
     */
    private void setupDialogKeys() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    animateOut();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }


    /**
     * Same entry as the level-up dialog but with an ease curve over 400 ms. contentLayout becomes
     * visible only at animation start.
     */
    private void animateIn() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationY", contentLayout.getHeight(), 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(contentLayout, "alpha", 0.0f, 1.0f);
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(animator,animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                contentLayout.setVisibility(View.VISIBLE);

            }
        });
        animatorSet.start();
    }
    private void animateOut() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // Mirrors animateIn: slides down by its own height and fades out over 370 ms, then hides
        // the layout before dismiss().
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, contentLayout.getHeight());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(contentLayout, "alpha", 1.0f, 0.0f);
        animatorSet.setDuration(370);
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(animator,animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                contentLayout.setVisibility(View.INVISIBLE);
                dismiss();
            }
        });
        animatorSet.start();

    }

    /**
     * The coloring view stays invisible until showPicture has a renderer for it, and touch is
     * disabled so the preview cannot be painted. The progress dialog is created here so that
     * sharing can show it later.
     */
    public void bindViews5(View view) {
        coloringView = (ColoringView) view.findViewById(R.id.coloring_view);
        coloringView.setVisibility(View.INVISIBLE);
        optionsContainer = (LinearLayout) view.findViewById(R.id.lin_select);
        contentLayout = view.findViewById(R.id.layout);
        outsideView = view.findViewById(R.id.outside);
        progressDialog = new LoadingDialog(getContext(),R.style.VideoProgressDialog);
        outsideView.setOnClickListener(this);
        coloringView.setSupportTouch(false);
        setupDialogKeys();

    }

    /**
     * Buttons are added top to bottom in the order play, detail, repaint, share, each filling the
     * width. Only buttons whose bit is set get created, so the others stay null and cannot match
     * in onClick.
     */
    private void addOptionButtons() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if ((typeMask & FLAG_PLAY) == FLAG_PLAY) {
            playButton = new ContinueItem(getContext());
            optionsContainer.addView(playButton,params);
            playButton.setOnClickListener(this);
        }
        if ((typeMask &FLAG_DETAIL) == FLAG_DETAIL) {
            detailButton = new RestartItem(getContext());
            optionsContainer.addView(detailButton, params);
            detailButton.setOnClickListener(this);

        }

        if ((typeMask &FLAG_REPAINT) == FLAG_REPAINT) {
            repaintButton = new DeleteItem(getContext());
            optionsContainer.addView(repaintButton, params);
            repaintButton.setOnClickListener(this);
        }
        if ((typeMask &FLAG_SHARE) == FLAG_SHARE) {
            shareButton = new ShareItem(getContext());
            optionsContainer.addView(shareButton, params);
            shareButton.setOnClickListener(this);

        }
    }
    /**
     * Opens nothing when the picture is the current picture: that case is logged and returns,
     * leaving pictureData null and the view invisible.
     */
    private void loadPicture() {

        picture = PictureManagerAccess.getPictureManager().getPicture(picId);
        String defaultPictureId = PictureManagerAccess.getPictureManager().getCurrentPicture().getPictureId();
        if (picture.getPictureId().equals(defaultPictureId)) {
            ErrorLogger.logException("record_get_default_meta");
            return;
        }
        pictureData = picture.getPaintData();
        // Finished data is shown at once; otherwise showPicture runs when the paint data notifies
        // its progress listeners.
        if (pictureData.isFinished()) {
            showPicture(pictureData);
        }else {
            imageLoadListener = new WeakListenerList.Listener() {
                @Override
                public void onNotify() {
                    showPicture(pictureData);

                }
            };
            pictureData.addProgressListener(imageLoadListener);
        }


    }

    /**
     * The player and the view are linked both ways before onResume, and only then is the view made
     * visible.
     */
    private void showPicture(PictureEngine pictureData) {
        pixelRender = new PaintingPlayer(getContext(),picId,true,1.0f);
        pixelRender.setView(coloringView);
        coloringView.setPixelRender(pixelRender);
        coloringView.setVisibility(View.VISIBLE);
        pixelRender.onResume();
        EventLogger.logSharePageShow(source,picture,true);
    }

    @Override
    public void onClick(View view) {
        if (view == outsideView) {
            animateOut();
        }else if (view == playButton) {

            startPainting();
        } else if (view == detailButton) {

            openDetail();
        } else if (view == repaintButton) {
            openRepaint();
        } else if (view == shareButton) {
            sharePicture();
        }
    }

    /**
     * Dismisses at once without the exit animation.
     */
    private void startPainting() {
        Navigator.openDrawing(getContext(),picture,source);
        dismiss();

    }

    private void openDetail() {
        RestartPictureDialog.show(getContext(),picId,source,paintingCallback);
    }

    private void openRepaint() {
        DeletePictureDialog.show(getContext(),picId,paintingCallback);
    }

    /**
     * If the exported image file already exists it is shared directly. Otherwise the export runs
     * behind the progress dialog and shareImage is called whatever the success flag, so
     * shareImage's own existence check decides the outcome.
     */
    private void sharePicture() {
        File image = new File(PictureFiles.getImagePath(picId));
        if (image.exists() && image.isFile()) {
            shareImage();
        }else {
            progressDialog.show();
            PictureFiles.exportImage(picture, new ExportCallback() {
                @Override
                public void onExportFinished(PictureFiles.ExportType type,boolean success) {
                    hideProgress();
                    shareImage();

                }
            });
        }

    }

    private void shareImage() {
        Map<String, String> map = new HashMap<>();
        map.put("pic_classification", EventLogger.getAnimationType(picture));
        AppAnalytics.logEvent("picture_share_button_click", map);
        File image = new File(PictureFiles.getImagePath(picture.getPictureId()));
        // The file is exposed as a content URI, and the read-permission flag on the chooser lets
        // the receiving app open it. The preview then animates out.
        if (image.exists()) {
            Uri contentUri = FileProviderUtils.getFileUri(getActivity(), image);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT,LocalizationManager.getInstance().translate("500086","I just drew this amazing picture for you! Please come and draw with me: https://play.google.com/store/apps/details?id=com.example.colorbook"));
            Intent chooserIntent = Intent.createChooser(shareIntent, LocalizationManager.getInstance().translate("400006","Share"));
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(chooserIntent);
            animateOut();
        } else {
            AppUtil.showToast("Failed to get image.",  0);
        }

    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (pictureData != null) {
            pictureData.removeProgressListener(imageLoadListener);
        }
        super.onDismiss(dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_preview;
    }
}
