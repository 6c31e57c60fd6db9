/*
 * Runs business tasks on one shared cached thread pool, which creates threads as needed and reuses
 * idle ones, so the work stays off Netty's event loop.
 */
package com.norlatix.face.core.websocket.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description: 共享的业务线程池, 业务不在netty的事件循环里执行
 */
public class ThreadPoolUtils {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
