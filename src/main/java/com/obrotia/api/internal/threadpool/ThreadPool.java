/*
 * Fixed-size pool of worker threads, all started in the constructor, that take Runnables from one
 * shared first-in, first-out list. execute appends a task and wakes one waiting worker. Workers
 * loop, removing the head task under the list's lock and running it outside the lock, so a long
 * task does not block other workers. A RuntimeException from a task is swallowed, so the worker
 * keeps going.
 */
package com.obrotia.api.internal.threadpool;

import java.util.LinkedList;

public class ThreadPool {
    final int size;

    final Worker[] workers;

    final LinkedList<Runnable> tasks;

    boolean shutdown = false;

    public ThreadPool(final int size) {
        this.size = size;
        this.tasks = new LinkedList<Runnable>();
        this.workers = new Worker[size];
        for (int i = 0; i < size; ++i) {
            this.workers[i] = new Worker();
            this.workers[i].start();
        }
    }

    private class Worker extends Thread {

        @Override
        public void run() {
            while (true) {
                Runnable runnable = null;
                synchronized (tasks) {
                    if (tasks.isEmpty()) {
                        if (shutdown) {
                            return;
                        }
                        try {
                            // After waking, the loop checks the list again, so a spurious or
                            // interrupted wake-up just leads to another wait.
                            tasks.wait();
                        } catch (final Exception e) {
                        }
                    } else {
                        runnable = tasks.removeFirst();
                    }
                }
                try {
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (final RuntimeException e) {
                }
            }
        }
    }

    public void execute(final Runnable run) {
        synchronized (tasks) {
            tasks.addLast(run);
            tasks.notify();
        }
    }
}
