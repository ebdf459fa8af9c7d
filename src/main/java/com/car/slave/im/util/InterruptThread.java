/*
 * A Thread subclass whose stop flag is volatile, so a write from another thread is seen by the
 * loop in run().
 */
package com.car.slave.im.util;

/**
 * 可停止的线程：stopThread() 置停止标记并中断线程，run() 中用 isStop() 判断是否结束
 */
public class InterruptThread extends Thread {

    private volatile boolean stop;

    public boolean isStop() {
        return stop;
    }

    public void stopThread() {
        stop = true;
        // interrupt() wakes the thread from sleep or wait, so it can check isStop() without
        // waiting out the block.
        interrupt();
    }

    /**
     * 按顺序停止各线程，null 跳过
     */
    public static void stopThreads(InterruptThread... threads) {
        for (InterruptThread thread : threads) {
            if (thread != null) {
                thread.stopThread();
            }
        }
    }
}
