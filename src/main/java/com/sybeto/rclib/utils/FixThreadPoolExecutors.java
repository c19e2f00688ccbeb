/*
 * Static executors for background work: a shared pool of eight threads and two single-thread
 * pools. Chat upload tasks and chat send tasks therefore each run one at a time, in submission
 * order. Null runnables are ignored instead of being passed on.
 */
package com.sybeto.rclib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自定义的各个不同的线程池
 */
public class FixThreadPoolExecutors {
    private static ExecutorService executorService = Executors.newFixedThreadPool(8);
    private static ExecutorService executorChatService = Executors.newFixedThreadPool(1);
    private static ExecutorService executorSendChatService = Executors.newFixedThreadPool(1);

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            executorService.execute(runnable);
        }
    }

    public static void execute4ChatUpload(Runnable runnable) {
        if (runnable != null) {
            executorChatService.execute(runnable);
        }
    }

    public static void execute4SendChatMsg(Runnable runnable) {
        if (runnable != null) {
            executorSendChatService.execute(runnable);
        }
    }
}
