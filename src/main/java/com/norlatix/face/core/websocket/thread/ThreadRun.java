/*
 * Binds two arguments to a task so that it can be handed to an executor as a Runnable; run passes
 * the two stored values to the subclass's execute.
 */
package com.norlatix.face.core.websocket.thread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @description: 带两个参数的任务, run 时以这两个参数调用 execute
 */
public abstract class ThreadRun<T, M> implements Runnable {

    private static final Logger log = LogManager.getLogger(ThreadRun.class);

    private final T t;

    private final M m;

    public ThreadRun(T t, M m) {
        this.t = t;
        this.m = m;
    }

    public abstract void execute(T t, M m) throws Exception;

    @Override
    public void run() {
        // An exception from execute is logged here instead of being thrown out of the pool thread.
        try {
            execute(t, m);
        } catch (Exception e) {
            log.error("任务执行异常", e);
        }
    }
}
