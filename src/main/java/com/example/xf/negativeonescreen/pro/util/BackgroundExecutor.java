/*
 * Process-wide singleton holding a cached thread pool for background work and a Handler on the
 * main looper for posting results back.
 */
package com.example.xf.negativeonescreen.pro.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for work off the main thread, and the main-thread handler its jobs report back
 * through. postToMain, post, runOnMainThread, runOnMain and runOnUiThread are the same post under
 * the names the callers use.
 */
public class BackgroundExecutor {
    private static BackgroundExecutor instance;

    /**
     * A cached pool makes a new thread for a task when none is idle, so tasks never wait in a
     * queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that two first calls from different threads still create only one instance.
     */
    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    /**
     * Same as getInstance().
     */
    public static BackgroundExecutor getExecutor() {
        return getInstance();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void postToMain(Runnable task) {
        // Always queued on the main looper, even when called from the main thread, so the task
        // runs after the current message and never inline.
        mainHandler.post(task);
    }

    public void post(Runnable task) {
        postToMain(task);
    }

    public void runOnMainThread(Runnable task) {
        postToMain(task);
    }

    public void runOnMain(Runnable task) {
        postToMain(task);
    }

    public void runOnUiThread(Runnable task) {
        postToMain(task);
    }
}
