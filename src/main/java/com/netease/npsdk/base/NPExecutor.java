/*
 * Shared thread pools: up to four threads for network work, and one thread that runs disk tasks
 * one at a time in submission order. The singleton itself holds no state.
 */
package com.netease.npsdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NPExecutor{
    public static ExecutorService NetworkIO = Executors.newFixedThreadPool(4);
    public static ExecutorService diskIO = Executors.newSingleThreadExecutor();

    private NPExecutor(){
    }

    public static NPExecutor getInstance(){
        return InnerClass.INSTANCE;
    }

    private static class InnerClass{
        private static NPExecutor INSTANCE = new NPExecutor();
    }
}
