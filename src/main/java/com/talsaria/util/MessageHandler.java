/*
 * Wraps an Android Handler so that its queue holds only weak references to posted runnables and to
 * the message callback, while this object keeps the strong ones. Each posted Runnable goes into a
 * TaskNode linked behind a sentinel, and the Handler gets the node's WeakTaskRunnable. When that
 * wrapper fires, it unlinks the node and runs the task if the task is still reachable. Clearing
 * all callbacks cuts the list, so queued wrappers whose tasks are then collected do nothing. Tasks
 * therefore live as long as this MessageHandler does, not as long as the queue.
 */
package com.talsaria.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An alternative for android's Handler. The callback and runnable use weak reference to prevent leaking.
 */
public class MessageHandler {
    /**
     * A single lock, shared by the sentinel and every node, guards every change to the list links.
     */
    private Lock lock = new ReentrantLock();
    final TaskNode sentinel = new TaskNode(lock, null);

    private final WeakCallbackHandler handler;
    /**
     * The Handler holds the callback only weakly, so this strong reference keeps it alive as long
     * as this object.
     */
    private final Handler.Callback callback;

    /**
     * Constructors without a Looper bind the Handler to the calling thread's Looper. Without a
     * callback, messages are dropped when they are delivered.
     */
    public MessageHandler() {
        callback = null;
        this.handler = new WeakCallbackHandler();
    }

    public MessageHandler(Handler.Callback callback) {
        this.callback = callback;
        this.handler = new WeakCallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    public MessageHandler(Looper looper) {
        callback = null;
        this.handler = new WeakCallbackHandler(looper);
    }

    public MessageHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        this.handler = new WeakCallbackHandler(looper, new WeakReference<Handler.Callback>(callback));
    }

    public final boolean post(Runnable task) {
        return handler.post(toTask(task));
    }

    public final boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(toTask(task), delayMillis);
    }

    public final boolean sendMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessageDelayed(Message message, long delayMillis) {
        return handler.sendMessageDelayed(message, delayMillis);
    }

    public final void cancel(int what) {
        handler.removeMessages(what);
    }

    public final void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
        // A null token clears the whole queue, so the strong task list is cut from the sentinel as
        // well. Any other token leaves the list untouched.
        if (token == null) {
            lock.lock();
            try {
                if (sentinel.next != null) {
                    sentinel.next.prev = null;
                }
                sentinel.next = null;
            } finally {
                lock.unlock();
            }
        }
    }

    public final boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    /**
     * Wrap the runnable with a weak reference.
     */
    private WeakTaskRunnable toTask(Runnable task) {
        // The check runs before a node is created, so no node without a task enters the list.
        if (task == null) {
            throw new NullPointerException("Runnable can't be null");
        }

        TaskNode node = new TaskNode(lock, task);
        // Each new node goes right after the sentinel, so the list runs newest first.
        sentinel.insert(node);
        return node.handle;
    }

    static class TaskNode {
        TaskNode prev;
        TaskNode next;
        final Runnable runnable;
        final WeakTaskRunnable handle;
        Lock lock;

        public TaskNode(Lock lock, Runnable task) {
            this.runnable = task;
            this.lock = lock;
            // The handle points back to this node only weakly, so the queue alone cannot keep the
            // node or its task alive.
            handle = new WeakTaskRunnable(new WeakReference<>(task), new WeakReference<>(this));
        }

        public WeakTaskRunnable remove() {
            lock.lock();
            try {
                if (this.prev != null) {
                    this.prev.next = this.next;
                }
                if (this.next != null) {
                    this.next.prev = this.prev;
                }
                // Clearing both links makes a second remove, or one after the list was cut, leave
                // the other nodes unchanged.
                this.next = this.prev = null;
                return handle;
            } finally {
                lock.unlock();
            }
        }

        public void insert(TaskNode node) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = node;
                }
                node.next = this.next;
                this.next = node;
                node.prev = this;
            } finally {
                lock.unlock();
            }
        }
    }

    static class WeakTaskRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<TaskNode> nodeRef;

        WeakTaskRunnable(WeakReference<Runnable> runnableRef, WeakReference<TaskNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            // Both references are read before the node is unlinked. The local variable keeps the
            // task alive while it runs, even though the node no longer holds it.
            Runnable runnable = runnableRef.get();
            TaskNode node = nodeRef.get();
            if (node != null) {
                node.remove();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> callbackRef;

        WeakCallbackHandler() {
            callbackRef = null;
        }

        WeakCallbackHandler(WeakReference<Handler.Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        WeakCallbackHandler(Looper looper) {
            super(looper);
            callbackRef = null;
        }

        WeakCallbackHandler(Looper looper, WeakReference<Handler.Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages reach user code only through the callback. When there is none, or it has
            // been collected, they are ignored.
            if (callbackRef == null) {
                return;
            }

            Handler.Callback callback = callbackRef.get();
            if (callback == null) {
                return;
            }

            callback.handleMessage(msg);
        }
    }
}
