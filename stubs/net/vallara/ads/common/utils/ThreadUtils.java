package net.vallara.ads.common.utils;

/**
 * Stand-in for the ad framework's background runner: runs the task on a new thread of the given
 * name.
 */
public class ThreadUtils {
    public static void execute(Runnable task, String name) {
        new Thread(task, name).start();
    }
}
