/*
 * Rating prompt dialog in which the user taps stars on a FiveRatingBar, and the title, hint and
 * action button change with the chosen rating. A top rating turns the button into a review prompt
 * that hands off to AppRateUtils. A lower nonzero rating turns it into a feedback prompt that
 * opens an email composer; the subject carries the app version, device class and OS release.
 * Cancel, back and both actions each log a Rate_page_shown event with their own Action value and
 * then dismiss. All wiring lives in bindViews, and setupViews and initData do nothing.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.art.color.number.coloring.book.R;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.AppContext;
import com.talsaria.localization.LocalizationManager;
import com.norsalix.game.colorfy.Layout.FiveRatingBar;
import com.norsalix.game.colorfy.framework.dialog.BaseDialogFragment;
import com.norsalix.game.colorfy.framework.utils.AppRateUtils;
import com.norsalix.game.colorfy.framework.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialog extends BaseDialogFragment {

    private final String feedbackEmail = "feedback@mail.example";
    private ImageView cancelButton;
    private TextView titleText;
    private TextView hintText;
    private FiveRatingBar ratingBar;
    private TextView reviewButton;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_feedback_layout;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void initData(Bundle arguments, Bundle savedState) {

    }

    @Override
    protected void bindViews(View rootView) {
        cancelButton =  rootView.findViewById(R.id.btn_cancel_feedback);
        titleText =  rootView.findViewById(R.id.tv_title_feedback);
        // The initial title and hint match the listener's zero-rating branch, so the dialog opens
        // in the unrated state.
        titleText.setText(LocalizationManager.getInstance().translate("500099","Enjoy our game?"));
        hintText =  rootView.findViewById(R.id.tv_hint_feedback);
        hintText.setText(LocalizationManager.getInstance().translate("500100","Tap a star to rate us."));
        ratingBar =  rootView.findViewById(R.id.rb_feedback);
        reviewButton =  rootView.findViewById(R.id.btn_next_feedback);
        reviewButton.setText(LocalizationManager.getInstance().translate("500107","WRITE A REVIEW"));
        ratingBar.setOnRatingListener(new FiveRatingBar.OnRatingListener() {
            @Override
            public void onRating(int rating) {
                // Three cases by rating. If getMaxStar returns 5, a rating of 5 offers a review, 3
                // offers feedback, and 0 resets the prompt and hides the button.
                if (rating == ratingBar.getMaxStar()) {
                    titleText.setText(LocalizationManager.getInstance().translate("500101","Thank you for rating us."));
                    hintText.setText(LocalizationManager.getInstance().translate("500105","You can also write a review."));
                    reviewButton.setText(LocalizationManager.getInstance().translate("500107","WRITE A REVIEW"));
                    reviewButton.setVisibility(View.VISIBLE);
                } else if (rating > 0) {
                    titleText.setText(LocalizationManager.getInstance().translate("500101","Thank you for rating us."));
                    hintText.setText(LocalizationManager.getInstance().translate("500105","You can also write a feedback."));
                    reviewButton.setText(LocalizationManager.getInstance().translate("500106","WRITE A FEEDBACK"));
                    reviewButton.setVisibility(View.VISIBLE);
                } else {
                    titleText.setText(LocalizationManager.getInstance().translate("500099","Enjoy our game?"));
                    hintText.setText(LocalizationManager.getInstance().translate("500100","Tap a star to rate us."));
                    // GONE removes the button from the layout, so neither action can be reached
                    // until some star is tapped again.
                    reviewButton.setText(null);
                    reviewButton.setVisibility(View.GONE);
                }
            }

        });
        // Closing through this button logs Action=Return, the same event the back handler logs, so
        // both exits count alike.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("Action", "Return");
                AppAnalytics.logEvent("Rate_page_shown", infoMap);
                getDialog().dismiss();
            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Reads the bar's current star count at click time and applies the same max-star
                // test as the listener; any rating below the maximum goes to email feedback.
                if (ratingBar.getRatingStar() == ratingBar.getMaxStar()) {
                    writeReview();
                } else {
                    sendFeedbackEmail();
                }
            }
        });
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass dialog is built but replaced by an anonymous Dialog with the fragment's
        // theme, because that is the only way to override onBackPressed.
        super.onCreateDialog(savedInstanceState);
        return new Dialog(getActivity(), getTheme()) {
            public void onBackPressed() {
                Map<String, String> infoMap = new HashMap<>();
                infoMap.put("Action", "Return");
                AppAnalytics.logEvent("Rate_page_shown", infoMap);
                dismiss();
            }
        };
    }

    /**
     * Logs Action=Feedback, builds a mailto intent to feedbackEmail, and dismisses the dialog
     * whether or not an email app exists.
     */
    private void sendFeedbackEmail() {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("Action", "Feedback");
        AppAnalytics.logEvent("Rate_page_shown", infoMap);
        String deviceType;
        if (isTabletLayout()) {
            deviceType = "Android-Tablet";
        } else {
            deviceType = "Android-Phone";
        }
        // If the package lookup fails, versionName stays null and string concatenation writes
        // "null" into the subject.
        String versionName = null;
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String osVersion = Build.VERSION.RELEASE;
        Uri uri = Uri.parse("mailto:" + feedbackEmail);
        // Worked example: version 2.1 on a phone running Android 12 ends the subject with
        // (2.1)(Android-Phone)(12).
        String subject = "PixelColor(" + versionName + ")(" + deviceType + ")("
                + osVersion + ")";
        // ACTION_SENDTO with a mailto URI limits the match to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "My Feedback:");
        // With no handler, startActivity would throw ActivityNotFoundException, so a toast is
        // shown instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Select email application."));
        } else {
            AppUtil.showToast("Thanks for rating us.", Toast.LENGTH_SHORT);
        }
        getDialog().dismiss();
    }

    /**
     * Logs Action=WriteReview, opens the rating page through AppRateUtils, then dismisses.
     */
    private void writeReview() {
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("Action", "WriteReview");
        AppAnalytics.logEvent("Rate_page_shown", infoMap);
        AppRateUtils.openRatePage(getContext());
        getDialog().dismiss();
    }

    private boolean isTabletLayout() {
        // Masks screenLayout down to its size bits. LARGE and XLARGE count as tablet; NORMAL (2)
        // is below LARGE (3), so it counts as phone. It reads the global AppContext configuration,
        // not the activity's.
        return (AppContext.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
