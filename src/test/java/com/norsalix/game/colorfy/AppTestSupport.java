package com.norsalix.game.colorfy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norsalix.game.colorfy.framework.PictureDownloader;
import com.norsalix.game.colorfy.framework.utils.WeakListenerList;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.contract.PictureEngine;
import com.norsalix.game.colorfy.model.picturedata.data.PicProgress;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.events.EventObserver;
import com.tormerio.commons.params.EventParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app in a Robolectric test as a user would and waits for its work.
 *
 * Robolectric creates PixelApplication from the manifest before each test, so its start-up (the
 * upgrade helpers on their worker thread, then the picture import) is already running when a test
 * begins. The main looper is paused (Robolectric's default): {@link #waitUntil} idles it while
 * polling, so what worker threads post back to it runs.
 *
 * Static state (the picture repository and its database, UserLevel, the event bus's observers)
 * lives as long as the JVM; surefire gives each test class a fresh JVM (reuseForks false), so a
 * class that starts the app holds one test, or tests that may follow each other.
 */
public final class AppTestSupport {

    public static final long TIMEOUT_MS = 20000;

    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the app's manifest, as tapping the icon does. */
    public static Activity launch() {
        controllers.clear();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Launches the app, grants the storage permission and goes on to the activity the splash opens. */
    public static Activity launchToMain() {
        answerPermissions(launch(), true);
        return followNextActivity();
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app has started another activity, then opens it, as the system would; an
     * activity that has finished meanwhile is destroyed.
     */
    public static Activity followNextActivity() {
        final Intent[] intent = new Intent[1];
        waitUntil("an activity to be started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                intent[0] = nextStartedIntent();
                return intent[0] != null;
            }
        });
        Activity next = start(intent[0]);
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        return next;
    }

    /**
     * The intent of the next activity the app started, without opening it; null if none. The
     * system's permission dialog is skipped: answerPermissions answers it.
     */
    public static Intent nextStartedIntent() {
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /**
     * Answers the permission request the activity made last, as the user does in the system
     * dialog: the permissions are then granted (or not) and the activity gets the result.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The picture as the repository holds it now. */
    public static PictureStatus picture(String id) {
        return PictureManagerAccess.getPictureManager().getPicture(id);
    }

    /** Waits until the app's start-up has imported the pictures into the repository. */
    public static void waitForPictures() {
        waitUntil("the pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PictureManagerAccess.getPictureManager().isLoaded();
            }
        });
    }

    /**
     * Runs the app's start path again, as the next start of the app does: BaseApplication's upgrade
     * helpers (those due once per build are done), then what follows them (the resource sync, the
     * import, the picture reload); waits until the pictures are reloaded. Files and prefs stay, as
     * between two starts. Call it before the test opens an activity, then launch.
     */
    public static void startAgain() {
        final boolean[] reloaded = new boolean[1];
        EventObserver observer = new EventObserver() {
            @Override
            public void onReceive(String event, EventParams params) {
                reloaded[0] = true;
            }
        };
        waitForPictures();
        EventManager.addObserver("picture_init_finished", observer);
        try {
            Method start = BaseApplication.class.getDeclaredMethod("initFrameworkServices");
            start.setAccessible(true);
            start.invoke(app());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitUntil("the pictures to reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reloaded[0];
            }
        });
        EventManager.removeObserver("picture_init_finished", observer);
    }

    /** Held by the engines opened here; an engine holds its listeners weakly. */
    private static final WeakListenerList.Listener engineUser = new WeakListenerList.Listener() {
        @Override
        public void onNotify() {
        }
    };

    /**
     * Opens a picture's engine as the drawing screen does: the art pack located by PictureDownloader,
     * then loaded. Close it with {@link #close}.
     */
    public static PictureEngine open(String pictureId) {
        final PictureEngine engine = picture(pictureId).getPaintData();
        engine.addProgressListener(engineUser);
        new PictureDownloader(pictureId, new PictureDownloader.DownloadListener() {
            @Override
            public void onFinished(String path, boolean downloaded) {
                engine.loadPicture(path);
            }

            @Override
            public void onError(String id) {
                throw new AssertionError("no art pack for " + id);
            }
        }).startAll();
        waitUntil("the art pack to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return engine.isFinished();
            }
        });
        return engine;
    }

    public static void close(PictureEngine engine) {
        engine.removeProgressListener(engineUser);
        idle();
    }

    /**
     * Paints the next pieces of the picture, colour by colour, as the brush does on each tap of the
     * drawing screen: the colour's progress, then the engine's setRegionColor.
     */
    public static void paint(PictureEngine engine, int pieces) {
        for (PicProgress colour : engine.getPaintedRegions()) {
            while (pieces > 0 && colour.getProgress() < colour.getTotal()) {
                int piece = colour.getProgress();
                colour.setProgress((short) (piece + 1));
                engine.setRegionColor(colour.getId(), piece);
                pieces--;
            }
        }
        idle();
    }

    /** Opens the picture, paints its next pieces and closes it. */
    public static void paint(String pictureId, int pieces) {
        PictureEngine engine = open(pictureId);
        paint(engine, pieces);
        close(engine);
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds (checked on the main thread), failing after
     * TIMEOUT_MS. Work of other threads (the upgrade thread, the database thread) goes on meanwhile.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the view (e.g. a RecyclerView) has laid out at least count children. */
    public static void waitForChildren(final Activity activity, final int viewId, final int count) {
        waitUntil("views in " + activity.getResources().getResourceEntryName(viewId), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup view = activity.findViewById(viewId);
                layout(activity);
                return view != null && view.getChildCount() >= count;
            }
        });
    }

    /** Measures and lays out the activity's window, as a frame would. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
