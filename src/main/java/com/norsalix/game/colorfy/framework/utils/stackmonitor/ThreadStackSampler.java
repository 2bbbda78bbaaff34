/*
 * Samples the main thread's stack on a dedicated HandlerThread while frames stop advancing, and
 * writes the merged samples to two text files. A runnable reposts itself every 16 ms. When
 * StackMonitorManager.frameCount has not moved since the last snapshot, it captures a stack and
 * merges it into rootNode; once frames resume after a freeze, it reports and clears the tree.
 * start must run before startSampling or stopSampling, because those use the handler and runnable
 * that start creates.
 */
package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThreadStackSampler {
    private HandlerThread samplerThread;
    private Handler samplerHandler;
    private Runnable samplingRunnable;
    private static int dumpIntervalSeconds = 2;
    private static int tickCount;
    private StackTraceNode rootNode;
    private volatile int lastFrameCount = 0;
    private Thread mainThread;
    private List<SampleListener> listeners;
    private static String stackFilePath;
    private static String simplifiedFilePath;

    public ThreadStackSampler() {
        mainThread = Looper.getMainLooper().getThread();
        listeners = new ArrayList<>();
    }

    public interface SampleListener {
        public void onStackCaptured();

        public void onStackFlushed();
    }

    public void start() {
        samplerThread = new HandlerThread("threadStack");
        samplerThread.start();

        samplerHandler = new Handler(samplerThread.getLooper());
        samplingRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposting first keeps the 16 ms pace even when a capture or report takes time.
                samplerHandler.postDelayed(samplingRunnable, 16);
                if (isFrozen()) {
                    tickCount++;
                    captureStack();
                    // With dumpIntervalSeconds at 2, this is reached on the 121st consecutive
                    // frozen tick, roughly two seconds.
                    if (tickCount > dumpIntervalSeconds * 60) {
                        onThresholdExceeded();
                    }
                } else {
                    // A freeze of a single tick is not reported and rootNode is kept, so that
                    // capture is merged into the next reported freeze.
                    if (tickCount > 1) {
                        reportStacks();
                    }
                    tickCount = 0;
                    lastFrameCount = StackMonitorManager.frameCount;
                }
            }
        };
    }

    void startSampling() {
        tickCount = 0;
        lastFrameCount = StackMonitorManager.frameCount;
        samplerHandler.post(samplingRunnable);
    }

    void stopSampling() {
        samplerHandler.removeCallbacks(samplingRunnable);
        // The flush is posted rather than run here, so rootNode is only touched on the sampler
        // thread, after any sample that is already running.
        samplerHandler.post(new Runnable() {
            @Override
            public void run() {
                reportStacks();
            }
        });
    }

    private boolean isFrozen() {
        return StackMonitorManager.frameCount == lastFrameCount;
    }

    private void captureStack() {
        // Index length-1 is the outermost frame, so the tree is rooted at the thread's entry
        // point. If a new sample's outermost method differs from the root's, merge returns false
        // and that sample is not kept.
        StackTraceElement[] stackTrace = mainThread.getStackTrace();
        if (rootNode == null) {
            rootNode = new StackTraceNode(stackTrace, stackTrace.length - 1, 0);
        } else {
            StackTraceNode currentNode = new StackTraceNode(stackTrace, stackTrace.length - 1, 0);
            rootNode.merge(currentNode);
        }
        for (SampleListener listener : listeners) {
            listener.onStackCaptured();
        }
    }

    private void reportStacks() {
        if (rootNode == null) {
            return;
        }

        rootNode.assignLabels();
        rootNode = StackTraceNode.collapse(rootNode);

        // The raw file is written first because writeSimplifiedStack changes the tree by
        // propagating categories and pruning.
        writeRawStack(rootNode);
        writeSimplifiedStack(rootNode);

        // Clearing the tree makes the next freeze start a new one.
        rootNode = null;
        for (SampleListener listener : listeners) {
            listener.onStackFlushed();
        }
    }

    private void writeRawStack(StackTraceNode rootNode) {
        StringBuilder rawTrace = new StringBuilder();
        String filePath = getStackFilePath();
        rootNode.dump(rawTrace);
        StackTraceNode.writeToFile(rawTrace, filePath);
    }

    private void writeSimplifiedStack(StackTraceNode rootNode) {
        StringBuilder trace = new StringBuilder();
        String filePath = getSimplifiedFilePath();
        StackTraceNode.propagateCategories(rootNode);
        // Pruning runs only when some frame below the root matched a package filter; otherwise the
        // whole tree is dumped.
        if (rootNode.resolvedCategory != StackMonitorManager.StackCategory.undefine) {
            rootNode.pruneChildren();
        }
        rootNode.dump(trace);
        StackTraceNode.writeToFile(trace, filePath);
    }

    // Nothing is done when a freeze outlasts the threshold.
    private void onThresholdExceeded() {
    }

    private static void ensureDirectory(String path) {
        File pathDir = new File(path);
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
    }

    /**
     * The name is built once per process and cached, so every report appends to the same file.
     */
    private static String getStackFilePath() {
        if (TextUtils.isEmpty(stackFilePath)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/pixel/";
            stackFilePath = path + getTimeStamp() + "SM.txt";
            ensureDirectory(path);
        }
        return stackFilePath;
    }

    private static String getSimplifiedFilePath() {
        if (TextUtils.isEmpty(simplifiedFilePath)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/pixel/";
            simplifiedFilePath = path + getTimeStamp() + "Simplify_SM.txt";
            ensureDirectory(path);
        }
        return simplifiedFilePath;
    }

    private static String getTimeStamp() {
        return new SimpleDateFormat("HH:mm_MM月dd日yyyy", Locale.getDefault()).format(new Date());
    }
}
