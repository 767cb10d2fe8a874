/*
 * Lazily creates one shared cached thread pool on first request and returns that same pool to
 * every later caller, logging each request.
 */
package com.landicorp.impl;

import com.landicorp.util.LogS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceImpl {
    private static final String TAG = "ExecutorServiceImpl";
    private static ExecutorService instance = null;

    /**
     * Synchronized so that two threads making the first call at once cannot each create a separate
     * pool.
     */
    public static synchronized ExecutorService getInstance() {
        LogS.d(TAG, "-------getInstance start");
        if (instance == null) {
            instance = Executors.newCachedThreadPool();
        }

        LogS.d(TAG, "-------getInstance instance:" + instance);
        return instance;
    }

}
