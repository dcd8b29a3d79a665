/*
 * Runs submitted tasks one at a time, in submission order, on a single shared background thread.
 */
package com.evlevan.shoutibao.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils 
{
    /**
     * Created once when the class loads and never shut down, so every task in the app queues
     * behind the previous one.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void exec(Runnable r)
    {
        executor.execute(r);
    }
}
