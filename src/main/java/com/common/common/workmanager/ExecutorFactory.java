package com.common.common.workmanager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorFactory {

    /**
     * A single-thread scheduler whose thread carries the name.
     */
    public static ScheduledExecutorService newScheduledExecutor(final String name) {
        return Executors.newSingleThreadScheduledExecutor(runnable -> new Thread(runnable, name));
    }
}
