/*
 * Uses reflection on the platform class android.app.QueuedWork to replace its static collection of
 * pending finishers with one whose add drops the item and whose poll returns null, so anything
 * that drains it by polling finds nothing. install can first swap QueuedWork's single-thread
 * executor for one that inspects each task, but only in debug builds, and then performs the
 * replacement. The field name and the way its final modifier is cleared depend on the API level.
 * The Class and Field found are cached in static fields, and exceptions from the replacement are
 * caught and printed.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemClock;

import com.tormerio.app.framework.AppContext;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Replaces the pending finisher queue of android.app.QueuedWork with a queue that keeps nothing.
 */
public class QueuedWorkPatch {

    /**
     * The QueuedWork class, loaded once by loadQueuedWorkClass and reused after that.
     */
    private static Class queuedWorkClass;

    /**
     * The finisher field, made accessible with its final flag cleared. ensureFinishersField sets
     * it once.
     */
    private static Field finishersField;


    /**
     * The flag only requests the executor hook, and hookSingleThreadExecutor still does nothing
     * outside debug builds. The finisher swap runs on every call; a repeat call reuses the cached
     * reflection objects and installs a fresh empty collection.
     */
    public static void install(boolean hookSingleThreadExecutor) {
        if (hookSingleThreadExecutor) {
            hookSingleThreadExecutor();
        }

        applyPatch();
    }

    private static void hookSingleThreadExecutor() {
        // The executor hook is installed only in a debug build (AppContext.isDebugBuild).
        if (!AppContext.isDebugBuild) {
            return;
        }

        // Null argument types and parameters mean a method with no arguments. On any failure this
        // returns null, and the later field write then fails inside its own catch, so nothing is
        // replaced.
        Object object = invokeStaticMethod("android.app.QueuedWork", "singleThreadExecutor", null, null);

        // Executor that describes each queued task before running it
        ThreadPoolExecutor hookedExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable command) {
                String desc = "";

                // These are read from synthetic fields of the submitted anonymous Runnable. When
                // val$mcr is present, the task is described as a SharedPreferences write, using
                // mFile from the enclosing object in this$0 and the length of the pending map's
                // text. Any field that can't be read comes back as null.
                Object mcr = getPrivateFieldValue(command, "val$mcr");
                if (mcr != null) {
                    Object activityThread = getPrivateFieldValue(command, "this$0");

                    Object mFile = getPrivateFieldValue(activityThread, "mFile");
                    Object mapToWriteToDisk = getPrivateFieldValue(mcr, "mapToWriteToDisk");
                    if (mFile != null && mapToWriteToDisk != null) {
                        desc = "type = SharedPreferences, mFile = " +
                                ((File) mFile).getName() +
                                ", mapToWriteToDisk.toString().length = " +
                                mapToWriteToDisk.toString().length();
                    }
                } else {
                    desc = "type = " + command.getClass().getSimpleName();
                }

                long start = SystemClock.uptimeMillis();
                super.execute(command);
                long cost = SystemClock.uptimeMillis() - start;
            }
        };

        // Field e is looked up on the superclass of the returned object's class, not on the class
        // itself. Any failure is swallowed, leaving the platform executor in place.
        setSuperPrivateField(object, "e", hookedExecutor);
    }


    private static void applyPatch() {
        patchQueuedWork();
    }

    private static void patchQueuedWork() {
        try {
            loadQueuedWorkClass();
            final int sdkInt = Build.VERSION.SDK_INT;
            // From API 26 the field is a LinkedList named sFinishers; before that it is a
            // ConcurrentLinkedQueue named sPendingWorkFinishers. The replacement must subclass the
            // matching type, or Field.set rejects it with IllegalArgumentException.
            if (sdkInt >= Build.VERSION_CODES.O) {
                replaceFinishers();
            } else {
                replaceFinishersLegacy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("PrivateApi")
    private static void loadQueuedWorkClass() throws ClassNotFoundException {
        if (queuedWorkClass == null) {
            queuedWorkClass = Class.forName("android.app.QueuedWork");
        }
    }


    private static void replaceFinishersLegacy() throws Exception {
        ensureFinishersField();

        // Each call installs a new instance. Whatever the old collection held is no longer
        // reachable through QueuedWork.
        Queue<Runnable> emptyQueue = new NoOpConcurrentQueue<>();
        finishersField.set(null, emptyQueue);
    }

    private static void replaceFinishers() throws Exception {
        ensureFinishersField();

        LinkedList list = new NoOpLinkedList();
        finishersField.set(null, list);
    }

    private static void ensureFinishersField() throws Exception {
        loadQueuedWorkClass();

        if (finishersField == null) {
            // Field.set on a static final field throws IllegalAccessException even after
            // setAccessible(true). Clearing the final flag before the field is cached is what lets
            // the set calls succeed.
            finishersField = queuedWorkClass.getDeclaredField(getFinishersFieldName());
            finishersField.setAccessible(true);
            clearFinalFlag(finishersField);
        }
    }

    private static String getFinishersFieldName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return "sFinishers";
        } else {
            return "sPendingWorkFinishers";
        }
    }

    /**
     * getDeclaredField searches only the target's own class, not its superclasses. Any failure,
     * including a null target, returns null.
     */
    private static Object getPrivateFieldValue(Object target, String fieldName) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
        }

        return null;
    }

    private static Object invokeStaticMethod(String className, String methodName, Class[] args, Object[] params) {
        try {
            Class clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, args);
            method.setAccessible(true);
            Object instance = method.invoke(null, params);
            return instance;
        } catch (Exception e) {
        }
        return null;
    }


    private static void setSuperPrivateField(Object object, String fieldName, Object value) {
        Field f0 = null;
        try {
            // Only one level up the class hierarchy is searched, and every exception is swallowed.
            f0 = object.getClass().getSuperclass().getDeclaredField(fieldName);
            f0.setAccessible(true);
            f0.set(object, value);
        } catch (Exception e) {
        }
    }

    private static void clearFinalFlag(Field field) throws Exception {
        int apiLevel = Build.VERSION.SDK_INT;
        // From API 23, the access flags live directly on Field. On API 21–22 they live on a
        // separate ArtField object. Below API 21 nothing is cleared, and if the field is final,
        // the later set throws and patchQueuedWork catches it.
        if (apiLevel >= Build.VERSION_CODES.M) {
            clearFinalFlagByAccessFlags(field);
        } else if (apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            clearFinalFlagOnArtField(field);
        }
    }

    private static void clearFinalFlagByAccessFlags(Field field) throws NoSuchFieldException, IllegalAccessException {
        Field fieldAccessFlags = Field.class.getDeclaredField("accessFlags");
        fieldAccessFlags.setAccessible(true);
        // Only the FINAL bit is cleared and the other modifier bits are kept. For example, private
        // static final (0x1A) becomes 0x0A.
        fieldAccessFlags.setInt(field, field.getModifiers() & ~Modifier.FINAL);
    }

    private static void clearFinalFlagOnArtField(Field field) throws Exception {
        // Get the ArtField referenced by the Java reflection API.
        Field artFieldField = Field.class.getDeclaredField("artField");
        artFieldField.setAccessible(true);

        // The Field object keeps its runtime counterpart in a private artField member, and the
        // flags are changed there.
        Object artField = artFieldField.get(field);

        // Turn off the final flag.
        Field fieldAccessFlags = Class.forName("java.lang.reflect.ArtField").getDeclaredField("accessFlags");
        fieldAccessFlags.setAccessible(true);
        fieldAccessFlags.set(artField, field.getModifiers() & ~Modifier.FINAL);
    }


    /**
     * add accepts and drops every item, and poll always returns null, so the queue always reads as
     * empty. Methods that are not overridden, such as offer, keep their normal behaviour.
     */
    private static class NoOpConcurrentQueue<E> extends ConcurrentLinkedQueue<E> {

        @Override
        public boolean add(E object) {
            return true;
        }

        @Override
        public E poll() {
            return null;
        }
    }

    /**
     * The same idea for the LinkedList type used from API 26: add discards and poll returns null.
     * Other insertion methods such as addLast or offer are not overridden.
     */
    private static class NoOpLinkedList<E> extends LinkedList<E> {

        @Override
        public boolean add(E object) {
            return true;
        }

        @Override
        public E poll() {
            return null;
        }
    }

}
