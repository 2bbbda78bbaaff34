/*
 * Shows a preview panel that slides up over the activity, with a static thumbnail first and a live
 * replay of the coloring once the picture data is ready. A bit mask in the arguments decides which
 * action buttons appear. Replay starts only when the enter animation has ended, the view exists
 * and the engine has finished loading; the animation-end callback and the engine's progress
 * listener each check the other conditions, so whichever comes last starts it. Closing runs the
 * exit animation once, then finishes the activity without a transition.
 */
package com.norsalix.game.colorfy.activities.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.art.color.number.coloring.book.R;
import com.talsaria.analytics.ErrorLogger;
import com.talsaria.localization.LocalizationManager;
import com.tormerio.app.analytics.AppAnalytics;
import com.norsalix.game.colorfy.GameConfig;
import com.norsalix.game.colorfy.activities.navigation.Navigator;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.util.file.provider.FileProviderUtils;
import com.norsalix.game.colorfy.dialog.LoadingDialog;
import com.norsalix.game.colorfy.dialog2.ConfirmDialog;
import com.norsalix.game.colorfy.dialog2.DeletePictureDialog;
import com.norsalix.game.colorfy.dialog2.RestartPictureDialog;
import com.norsalix.game.colorfy.export.ExportCallback;
import com.norsalix.game.colorfy.export.PictureFiles;
import com.norsalix.game.colorfy.framework.PictureDownloader;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.dialog.PictureDisplayHelper;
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

public class PreviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Bit values 8, 4, 2 and 1; createButtons tests each against the mask, so a mask of 9 adds the
     * continue and share items, in that fixed order.
     */
    public static int BUTTON_ONE = 1 << 3;
    public static int BUTTON_TWO = 1 << 2;
    public static int BUTTON_THREE = 1 << 1;
    public static int BUTTON_FOUR = 1 << 0;

    private String pictureId;
    private PictureStatus picture;
    private ColoringView coloringView;
    private View panelView, outsideView;
    private ScaledImageView previewImage;
    private int buttonTypes;
    private LinearLayout buttonBar;
    private PreviewSelectItem buttonOne, buttonTwo, buttonThree, buttonFour;
    private Navigator.DrawSource source;

    private boolean isResumed;
    /**
     * Set when the enter animation ends and never reset.
     */
    private boolean isAnimationDone;
    private PaintingPlayer renderer;
    private LoadingDialog loadingDialog;
    private WeakListenerList.Listener loadListener;
    /**
     * Guards animateOut so a tap on the outside area plus a dialog confirmation cannot start a
     * second close.
     */
    private boolean isClosing;
    PictureDownloader loader;

    /**
     * Given to the restart and delete dialogs; confirming closes the preview with the exit
     * animation.
     */
    private ConfirmDialog.ConfirmListener clickListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirmed() {
            animateOut();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments(getArguments(), savedInstanceState);
        View view = inflater.inflate(layoutId(), null);
        setupViews(view);
        setupContent();
        // Rendering waits on this flag as well as on the enter animation and on loading. It is
        // cleared again in onDestroyView().
        isResumed = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isResumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player exists only after renderColoring, so lifecycle calls before that do nothing.
        if (renderer != null) {
            renderer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (renderer != null) {
            renderer.onResume();
        }
    }

    /**
     * Keys must match PreviewActivity.start; savedInstanceState is not read, so state always comes
     * from the launch arguments.
     */
    protected void readArguments(Bundle args, Bundle savedInstanceState) {
        pictureId = args.getString("id");
        buttonTypes = args.getInt("types");
        source = (Navigator.DrawSource) args.getSerializable("source");
    }

    protected void setupViews(View view) {
        bindViews(view);
    }

    private void loadPictureImage(final PictureEngine engine){
        // Downloads the picture's files; on finish the local path goes to the engine, whose
        // progress then reaches the load listener.
        loader = new PictureDownloader(picture.getPictureId(), new PictureDownloader.DownloadListener() {
            @Override
            public void onFinished(String path, boolean localSuccess) {
                engine.loadPicture(path);
            }

            @Override
            public void onError(String error) {

            }
        });
        loader.startAll();
    }

    protected void setupContent() {
        createButtons();
        // A null engine means no live replay: no listener or download is set up, and only the
        // static thumbnail and the buttons appear.
        final PictureEngine engine = loadPicture();
        if (engine != null) {
            setupLoadListener(engine);
            loadPictureImage(engine);
        }
        // Delayed so the panel has a chance to be laid out before animateIn reads its height for
        // the start offset; before layout getHeight() returns 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIn(engine);
            }
        }, 50);
    }

    public void bindViews(View view) {
        coloringView = (ColoringView) view.findViewById(R.id.coloring_view);
        // Hidden until renderColoring has attached a player.
        coloringView.setVisibility(View.INVISIBLE);
        buttonBar = (LinearLayout) view.findViewById(R.id.lin_select);
        panelView = view.findViewById(R.id.layout);
        outsideView = view.findViewById(R.id.outside);
        previewImage = (ScaledImageView) view.findViewById(R.id.iv_icon);
        previewImage.setBackgroundColor(Color.WHITE);
        loadingDialog = new LoadingDialog(getContext(), R.style.VideoProgressDialog);

        outsideView.setOnClickListener(this);
        coloringView.setSupportTouch(false);
        // When the replay first draws, the static image fades out over the replay start delay so
        // the two cross-fade.
        coloringView.setListener(new ColoringView.FirstDrawListener() {
            @Override
            public void onFirstDraw() {
                previewImage.animate().alpha(0).setDuration(GameConfig.getReplayFirstDelayMillis()).start();
            }
        });
    }


    protected int layoutId() {
        return R.layout.dialog_preview;
    }


    private void createButtons() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each set bit adds its item in a fixed order: continue, restart, delete, share.
        if ((buttonTypes & BUTTON_ONE) == BUTTON_ONE) {
            buttonOne = new ContinueItem(getContext());
            buttonBar.addView(buttonOne, layoutParams);
            buttonOne.setOnClickListener(this);
        }

        if ((buttonTypes & BUTTON_TWO) == BUTTON_TWO) {
            buttonTwo = new RestartItem(getContext());
            buttonBar.addView(buttonTwo, layoutParams);
            buttonTwo.setOnClickListener(this);
        }

        if ((buttonTypes & BUTTON_THREE) == BUTTON_THREE) {
            buttonThree = new DeleteItem(getContext());
            buttonBar.addView(buttonThree, layoutParams);
            buttonThree.setOnClickListener(this);
        }

        if ((buttonTypes & BUTTON_FOUR) == BUTTON_FOUR) {
            buttonFour = new ShareItem(getContext());
            buttonBar.addView(buttonFour, layoutParams);
            buttonFour.setOnClickListener(this);
        }
    }

    private PictureEngine loadPicture() {
        picture = PictureManagerAccess.getPictureManager().getPicture(pictureId);
        PictureDisplayHelper.showPicture(picture, getContext(), previewImage, null);
        // When the previewed picture is the manager's current picture, an exception is logged and
        // null is returned, so no replay is set up.
        if (picture.getPictureId().equals(PictureManagerAccess.getPictureManager().getCurrentPicture().getPictureId())) {
            ErrorLogger.logException("record_get_default_meta");
            return null;
        }
        return picture.getPaintData();
    }

    /**
     * Fires on engine progress but renders only once the enter animation has ended and the view
     * exists; otherwise the animation-end callback does it later.
     */
    private void setupLoadListener(final PictureEngine engine) {
        loadListener = new WeakListenerList.Listener() {
            @Override
            public void onNotify() {
                if (isAnimationDone && isResumed) {
                    renderColoring(engine);
                }
            }
        };
        engine.addProgressListener(loadListener);
    }

    private void renderColoring(PictureEngine engine) {
        // Creates a new player per render; the listener is removed right after so further progress
        // does not render again.
        renderer = new PaintingPlayer(getContext(), pictureId, true, 1);
        renderer.setView(coloringView);
        coloringView.setPixelRender(renderer);
        coloringView.setVisibility(View.VISIBLE);
        renderer.onResume();
        engine.removeProgressListener(loadListener);
        EventLogger.logSharePageShow(source, picture, true);
    }

    private void animateIn(final PictureEngine engine) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides the panel up from one panel height below its rest position while fading it in,
        // over 400 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(panelView, "translationY", panelView.getHeight(), 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(panelView, "alpha", 0, 1);
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                panelView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimationDone = true;
                // If loading finished first, its listener call was skipped because the animation
                // flag was unset, so rendering starts here instead.
                if (engine != null && engine.isFinished() && isResumed) {
                    renderColoring(engine);
                }
            }
        });
        animatorSet.start();
    }

    private void animateOut() {
        if (isClosing) {
            return;
        }
        isClosing = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // Mirror of animateIn over 370 ms; the activity only closes when this animation ends.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(panelView, "translationY", 0, panelView.getHeight());
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(panelView, "alpha", 1, 0);
        animatorSet.setDuration(370);
        animatorSet.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                panelView.setVisibility(View.INVISIBLE);
                closeActivity();
            }
        });
        animatorSet.start();
    }

    private void closeActivity() {
        // Finishes with no transition because the panel has already animated out.
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v == outsideView) {
            animateOut();
        } else if (v == buttonOne) {
            startPainting();
        } else if (v == buttonTwo) {
            openCopy();
        } else if (v == buttonThree) {
            openFavorite();
        } else if (v == buttonFour) {
            share();
        }
    }

    private void startPainting() {
        // Opens the drawing screen and finishes this one at once, skipping the exit animation.
        Navigator.openDrawing(getContext(), picture, source);
        closeActivity();
    }

    private void openCopy() {
        RestartPictureDialog.show(getContext(), pictureId, source, clickListener);
    }

    private void openFavorite() {
        DeletePictureDialog.show(getContext(), pictureId, clickListener);
    }

    private void share() {
        // An exported image already on disk is shared at once; otherwise it is exported first
        // behind a loading dialog.
        File fileB = new File(PictureFiles.getImagePath(pictureId));
        if (fileB.exists() && fileB.isFile()) {
            shareImage();
        } else {
            loadingDialog.show();
            PictureFiles.exportImage(picture, new ExportCallback() {
                @Override
                public void onExportFinished(PictureFiles.ExportType type, boolean success) {
                    // Shares whether or not the export succeeded; shareImage checks the file again
                    // and shows a toast when it is missing.
                    hideLoading();
                    shareImage();
                }
            });
        }
    }

    private void shareImage() {
        Map<String, String> params = new HashMap<>();
        params.put("pic_classification", EventLogger.getAnimationType(picture));
        AppAnalytics.logEvent("picture_share_button_click", params);
        File path = new File(PictureFiles.getImagePath(picture.getPictureId()));
        if (path.exists()) {
            // The file goes out as a content URI from the file provider, with read permission
            // granted to the app the user picks, not as a raw file path.
            Uri uri = FileProviderUtils.getFileUri(getActivity(), path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT,
                    LocalizationManager.getInstance().
                            translate("500086",
                                    "I just drew this amazing picture for you! Please come and draw with me: https://play.google.com/store/apps/details?id=com.example.coloring"));
            Intent shareIntent = Intent.createChooser(intent,
                    LocalizationManager.getInstance().translate("400006","Share"));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
            // Closes the preview after launching the share chooser.
            animateOut();
        } else {
            AppUtil.showToast("Failed to get image.", Toast.LENGTH_SHORT);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
