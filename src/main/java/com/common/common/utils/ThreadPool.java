/*
 * Keeps each named pool in a static map for the life of the process. getInstance is synchronized,
 * so two threads asking for the same name at once get one pool.
 */
package com.common.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One cached thread pool per name, made on first use.
 */
public class ThreadPool {
    private static final Map<String, ThreadPool> pools = new HashMap<>();

    private final ExecutorService executor;

    private ThreadPool(final String name) {
        final AtomicInteger count = new AtomicInteger();
        // The cached pool makes threads on demand and reuses idle ones. count numbers the threads,
        // so a pool named "io" makes threads io-1, io-2, and so on.
        executor = Executors.newCachedThreadPool(runnable -> new Thread(runnable, name + "-" + count.incrementAndGet()));
    }

    public static synchronized ThreadPool getInstance(String name) {
        ThreadPool pool = pools.get(name);
        if (pool == null) {
            pool = new ThreadPool(name);
            pools.put(name, pool);
        }
        return pool;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
