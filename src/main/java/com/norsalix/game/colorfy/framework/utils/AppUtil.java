/*
 * Static helpers shared across the app: screen size and density conversions, dialog window tweaks,
 * network and device checks, bucket labels for numeric ranges, day counting on epoch milliseconds,
 * version comparisons between first and current launch, URL opening and toasts. Several helpers
 * read the app context through AppContext.getContext() instead of taking a parameter. showToast
 * posts to a main-looper handler kept in a static field and reuses one static Toast between calls.
 * isFirstOpenToday writes today's day of year through SharedPrefsUtil, so calling it also marks
 * the day as seen.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.talsaria.util.MessageHandler;
import com.tormerio.app.framework.AppContext;

import java.util.Calendar;
import java.util.TimeZone;

public class AppUtil {
    /**
     * Last toast made by the non-API-25 path of showToast. It is reused while its view is still
     * showing, so new text replaces the old message instead of queueing another toast. It is only
     * touched inside the posted runnable, which runs on the main thread.
     */
    private static Toast toast;
    /**
     * 86,400,000 ms, which fits in an int. It turns epoch milliseconds into whole day numbers for
     * daysBetween and daysBetweenInTimeZone.
     */
    public static int millisPerDay = 24 * 60 * 60 * 1000;
    /**
     * Bound to the main looper, so showToast can be called from any thread.
     */
    private static MessageHandler mainHandler = new MessageHandler(Looper.getMainLooper());

    /**
     * Check if is large ScreenSize
     */
    public static boolean isLargeScreen() {
        int screenLayout = AppContext.getContext().getResources().getConfiguration().screenLayout;
        // screenLayout packs several flags into one int. The mask keeps only the size bits, so the
        // comparison below is against a size value alone; LARGE and XLARGE both pass.
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A compact window is less than 600 dp wide, as on phones in portrait.
     */
    public static boolean isCompactScreen() {
        return AppContext.getContext().getResources().getConfiguration().screenWidthDp < 600;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static float dpToPx(float dp) {
        // The scale is densityDpi / 160. For example, at 480 dpi, 10 dp becomes 3 × 10 = 30 px. It
        // reads the system display metrics rather than the context from AppContext.
        return Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT * dp;
    }


    public static float pxToDp(float px) {
        return px * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int spToPx(Context ctx, float sp) {
        float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale. Adding 0.5 before the cast rounds positive
        // results to the nearest pixel; for example, 12 sp at 2.625 gives 31.5 + 0.5 = 32.0, which
        // becomes 32.
        return (int) (sp * scale + 0.5f);
    }

    /**
     * Hides the status and navigation bars over the dialog's window.
     */
    public static void setFullScreen(Dialog dialog) {
        // getWindow() is used without a null check, so a dialog with no window throws here. Sticky
        // immersive mode lets the bars reappear on a swipe and hide again on their own.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void hideDialogTitleDivider(Dialog dialog) {
        try {
            // The divider id is looked up by name at run time. The null check covers a view that
            // isn't found, and any exception is printed and swallowed.
            View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (null != divider) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // The application context is used to get the service. The method returns false when there
        // is no manager or no active network; isAvailable reports whether the network can be used,
        // not whether a server is reachable.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable();
    }

    public static String formatRangeLabel(float s, int[] range) {
        return formatRangeLabelWithSeparator(s, range, "~");
    }

    /**
     * Bounds are expected in ascending order. With {0, 10, 20}: -1 gives "<0", 0 gives "0", 10
     * gives "0~10" (an inner bound falls into the lower bucket), 15 gives "10~20", 20 gives "20"
     * and 25 gives ">20". A null array gives "0", and an empty array throws on values[0]. If no
     * adjacent pair brackets the value, the result is an empty string.
     */
    public static String formatRangeLabelWithSeparator(float value, int[] values, String sperator) {
        if (TextUtils.isEmpty(sperator)) {
            sperator = "~";
        }
        if (values == null) {
            return "0";
        }
        if (value == values[0]) {
            return "" + values[0];
        }
        if (value < values[0]) {
            return "<" + values[0];
        }
        if (value == values[values.length - 1]) {
            return "" + values[values.length - 1];
        }
        if (value > values[values.length - 1]) {
            return ">" + values[values.length - 1];
        }
        for (int i = 1; i < values.length; i++) {
            if (value <= values[i] && value > values[i - 1]) {
                return "" + values[i - 1] + sperator + values[i];
            }
        }
        return "";
    }

    /**
     * Returns false for Motorola devices running Android 7.1 (API 25).
     */
    public static boolean isDeviceSupported() {
        // getDeviceName lowercases its result, so this prefix test matches any letter case in the
        // build values.
        return !(getDeviceName().startsWith("moto") && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // This avoids repeating the manufacturer when the model already starts with it. With
        // manufacturer "Acme", model "Acme X1" gives "acme x1" and model "X1" gives "acme x1". The
        // prefix test itself is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model.toLowerCase();
        } else {
            return (manufacturer + " " + model).toLowerCase();
        }
    }

    public static String getBuildTag() {
        String status = "new";
        // The result is "new" while the version code recorded at first launch equals the current
        // one, and "old" once they differ. isNewBuild makes the same comparison and returns it as
        // a boolean.
        if (AppContext.getFirstLaunchInfo().versionCode != AppContext.getCurrentLaunchInfo().versionCode) {
            status = "old";
        }
        return status;
    }

    public static boolean isNewBuild() {
        return AppContext.getFirstLaunchInfo().versionCode == AppContext.getCurrentLaunchInfo().versionCode;
    }

    public static int getBuildValue() {
        return AppContext.getCurrentLaunchInfo().versionCode;
    }

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The resolveActivity check skips starting when no app handles the URI, which avoids
            // ActivityNotFoundException. Failures in parsing or starting are silently ignored.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public static int daysBetween(long start, long end) {
        // Each timestamp is first cut to a UTC day number, so the result counts midnights crossed,
        // not full 24-hour spans. For example, 23:00 one day to 01:00 the next gives 1.
        int startDay = (int) (start / millisPerDay);
        int endDay = (int) (end / millisPerDay);
        return endDay - startDay;
    }

    public static int daysBetweenInTimeZone(long start, long end) {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset moves both times into local standard time before days are cut; daylight
        // saving is not included. For example, in UTC+8, 15:00 and 17:00 UTC on the same day
        // become 23:00 and 01:00 local, giving 1.
        start = start + tz.getRawOffset();
        end = end + tz.getRawOffset();
        int startDay = (int) (start / millisPerDay);
        int endDay = (int) (end / millisPerDay);
        return endDay - startDay;
    }

    public static void showToast(final CharSequence text, final int duration) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (AppContext.getContext() != null) {
                    // On API 25, SafeToast is used and the shared toast field is left alone. Other
                    // versions go through the reuse logic below.
                    if (Build.VERSION.SDK_INT == 25) {
                        SafeToast.showToast(AppContext.getContext(), text, duration);
                    } else {
                        // A new toast is made when there is none yet or the previous one is no
                        // longer showing; otherwise the visible toast's text is updated in place.
                        // For text toasts on newer platform versions, getView() returns null, so
                        // each call makes a fresh toast.
                        if (toast == null || toast.getView() == null || !toast.getView().isShown()) {
                            toast = Toast.makeText(AppContext.getContext(), text, duration);
                        } else {
                            toast.setText(text);
                        }
                        toast.show();
                    }
                }
            }
        });
    }

    public static boolean isFirstOpenToday(String name) {
        String key = "Last_Opened_Day_Of_Year";
        // The value is stored under a fixed key in the preferences file given by name, so each
        // name keeps its own day. The default of -1 means no day has been recorded yet.
        int lastOpenDay = SharedPrefsUtil.getIntInPrefs(key, name, -1);
        int todayDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        boolean isFirstOpenToday = false;
        if (lastOpenDay == -1 || lastOpenDay != todayDayOfYear) {// not open today
            isFirstOpenToday = true;
            // Recording today here means a second call with the same name on the same day returns
            // false.
            SharedPrefsUtil.putIntInPrefs(key, name, todayDayOfYear);
        }
        return isFirstOpenToday;
    }

    public static boolean isMagicRuntime() {
        return TextUtils.equals("art", RuntimeType.magic.name());
    }

    public static boolean isArtRuntime() {
        return TextUtils.equals("art", RuntimeType.art.name());
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static long getAvailableMemoryBytesMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; integer division by 1,048,576 truncates to whole MiB. For example,
        // 1,610,612,736 bytes gives 1536.
        long memomry = memoryInfo.availMem / (1024 * 1024);
        return memomry;
    }

    public enum RuntimeType {
        art, magic, pixel
    }

}
