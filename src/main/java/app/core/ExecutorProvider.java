package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides a background thread pool shared across the process.
 */
public class ExecutorProvider {
    private static final ExecutorProvider instance = new ExecutorProvider();
    /**
     * A cached pool has no thread cap. A task that arrives while all threads are busy gets a new
     * thread, and idle threads end after a minute.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorProvider getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
