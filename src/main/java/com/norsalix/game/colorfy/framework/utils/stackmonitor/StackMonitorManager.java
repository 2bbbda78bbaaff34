/*
 * Sets up main-thread stall sampling for debug builds only. start registers package prefixes in
 * two priority lists, counts rendered frames with a Choreographer callback that reposts itself,
 * and starts a ThreadStackSampler. The sampler compares frameCount with its own snapshot to find
 * frames that were not drawn. StackTraceNode reads packageFilters to categorize frames. Sampling
 * is paused and resumed by activity lifecycle callbacks, which are registered the first time
 * onVisibilityChanged reports the app hidden.
 */
package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Choreographer;

import com.tormerio.app.framework.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 方法调用-流程图描绘器
 */

public class StackMonitorManager {
    static String appPackage = "com.norsalix.game";
    /**
     * Index 0 holds first-category prefixes and index 1 second-category ones.
     * StackTraceNode.categorize maps indexes to categories the same way, so start must create both
     * lists in this order before addPackageFilter runs.
     */
    static List<ArrayList<String>> packageFilters = new ArrayList<>();
    /**
     * Only the main-thread frame callback writes this and the sampler thread reads it, so volatile
     * gives visibility without a lock.
     */
    static volatile int frameCount = 0;
    private static ThreadStackSampler sampler;
    public static String extraTag = "";
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public enum StackCategory {
        first(100), second(99), undefine(0);
        int priority;

        StackCategory(int priority) {
            this.priority = priority;
        }
    }

    public static void start() {
        // In other builds sampler stays null and no callback is posted.
        if(!AppContext.isDebugBuild) {
            return ;
        }
        packageFilters.add(new ArrayList<String>());
        packageFilters.add(new ArrayList<String>());

        addPackageFilter(appPackage, StackCategory.first);
        addPackageFilter("net.vallara", StackCategory.second);
        addPackageFilter("com.tormerio", StackCategory.second);
        addPackageFilter("com.cg", StackCategory.second);

        // Reposting from inside doFrame keeps exactly one callback pending per frame. While the
        // main thread is blocked, no frame runs and frameCount stops changing; the sampler reads
        // that as a freeze.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                frameCount++;
                Choreographer.getInstance().postFrameCallback(this);
            }
        });

        sampler = new ThreadStackSampler();
        sampler.start();
    }

    public static void addPackageFilter(String packageName, StackCategory category) {
        int filterIndex = -1;
        // undefine leaves filterIndex at -1, so that call is ignored; a prefix already in its list
        // is not added twice.
        switch (category) {
            case first:
                filterIndex = 0;
                break;
            case second:
                filterIndex = 1;
                break;
        }

        if(filterIndex == -1) {
            return ;
        }
        List<String> filter = packageFilters.get(filterIndex);
        if(filter.contains(packageName)) {
            return ;
        }
        filter.add(packageName);
    }

    public static void resumeSampling() {
        sampler.startSampling();
    }

    static void pauseSampling() {
        sampler.stopSampling();
    }

    public static void onVisibilityChanged(boolean visible) {
        if(visible) {
            return;
        }
        registerLifecycleCallbacks();
    }

    private static void registerLifecycleCallbacks() {
        // Keeps registration to a single time, however often the app goes hidden.
        if(lifecycleCallbacks != null) {
            return ;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
               // Removes the pending sample and posts a flush of the collected tree to the stack
               // files.
               pauseSampling();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                resumeSampling();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };

        ((Application)AppContext.getContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
